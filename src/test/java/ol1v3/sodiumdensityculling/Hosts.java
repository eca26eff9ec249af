package ol1v3.sodiumdensityculling;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import ol1v3.sodiumdensityculling.cull.DensityCuller;
import ol1v3.sodiumdensityculling.platform.fabric.FabricClientEntry;
import ol1v3.sodiumdensityculling.platform.fabric.FabricEntry;

/**
 * Plays the hosts for the tests and the example: Fabric Loader's start, and the game's level,
 * ticks and frames, each calling what the mod's hook there calls.
 */
public final class Hosts {
    private Hosts() {}

    /** The game directory, then the `main` entries, then the `client` ones. */
    public static void startFabric(Path gameDir) {
        FabricLoader.getInstance().launch(EnvType.CLIENT, gameDir, "minecraft", "sodium", SodiumDensityCulling.MOD_ID);
        new FabricEntry().onInitialize();
        new FabricClientEntry().onInitializeClient();
    }

    /**
     * A level whose camera is a player in section (0, 4, 0), with the cows and then the sheep in
     * section (3, 4, 0): 32 blocks between the sections.
     */
    public static ClientLevel crowdedLevel(int cows, int sheep) {
        ClientLevel level = new ClientLevel();
        Player player = new Player();
        player.setPos(8, 64, 8);
        level.addEntity(player);
        for (int i = 0; i < cows + sheep; i++) {
            LivingEntity animal = new LivingEntity(i < cows ? EntityType.COW : EntityType.SHEEP);
            animal.setPos(49 + i % 14, 64, 1 + i % 14);
            level.addEntity(animal);
        }
        Minecraft.getInstance().level = level;
        Minecraft.getInstance().setCameraEntity(player);
        return level;
    }

    /** One client tick and one frame; returns the entities that were drawn. */
    public static List<Entity> tickAndDraw() {
        Minecraft mc = Minecraft.getInstance();
        // The client tick hook.
        DensityCuller.tick(mc);
        List<Entity> drawn = new ArrayList<>();
        for (Entity e : mc.level.entitiesForRendering()) {
            // The render hook: a hidden entity is not drawn, a drawn one is counted while counting.
            if (DensityCuller.isHidden(e)) continue;
            drawn.add(e);
            if (DensityCuller.counting()) DensityCuller.countDrawn(e);
        }
        // The frame hook.
        DensityCuller.endFrame();
        return drawn;
    }
}
