package ol1v3.sodiumdensityculling;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionBuilder;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import ol1v3.sodiumdensityculling.compat.sodium.SodiumConfigPage;
import ol1v3.sodiumdensityculling.cull.CullConfig;
import ol1v3.sodiumdensityculling.cull.DensityCuller;

/**
 * Starts the mod as Fabric does, plays 20 ticks of a game with a far crowd of cows and 3 sheep,
 * then chooses Mode Low on the Sodium page, and prints per type what drew and what hid.
 * Arguments: the game directory (default run/) and the number of cows (default 12).
 */
public final class Example {
    public static void main(String[] args) {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        int cows = args.length > 1 ? Integer.parseInt(args[1]) : 12;

        Hosts.startFabric(gameDir);
        ClientLevel level = Hosts.crowdedLevel(cows, 3);
        DensityCuller.setCounting(true);
        for (int i = 0; i < 20; i++) Hosts.tickAndDraw();
        print(level);

        ConfigBuilder sodium = new ConfigBuilder();
        new SodiumConfigPage().registerConfigLate(sodium);
        @SuppressWarnings("unchecked")
        OptionBuilder<CullConfig.Mode, ?> mode = (OptionBuilder<CullConfig.Mode, ?>)
                sodium.state.options.get(Identifier.fromNamespaceAndPath(SodiumDensityCulling.MOD_ID, "mode"));
        mode.setter.accept(CullConfig.Mode.LOW);
        mode.storageHandler.run();
        Hosts.tickAndDraw();
        print(level);
    }

    private static void print(ClientLevel level) {
        Map<String, Integer> all = new HashMap<>();
        for (Entity e : level.entitiesForRendering()) all.merge(EntityType.getKey(e.getType()).toString(), 1, Integer::sum);
        System.out.println("Mode " + DensityCuller.config().mode() + ":");
        all.forEach((type, n) -> System.out.printf("  %-16s drawn %2d, hidden %2d%n",
                type, DensityCuller.drawnLastFrame(type), n - DensityCuller.drawnLastFrame(type)));
    }
}
