/*
 * Runs DensityCuller through Hosts' ticks and frames on crowded levels. The tests check that a far
 * crowd is held to its tier cap with the same entities staying hidden, and which entities may be
 * hidden at all. They also check that a file edit is picked up during play with periodic debug
 * lines, and that switching off clears the hidden set at once. Draw counts are checked per type.
 */
package ol1v3.sodiumdensityculling.cull;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ol1v3.sodiumdensityculling.Hosts;

class DensityCullerTest {

    @TempDir
    Path gameDir;

    private Path file() {
        return gameDir.resolve("config").resolve(DensityCuller.CONFIG_FILE);
    }

    private static Set<Integer> hidden() {
        // hiddenIds as a set, for comparisons that ignore order.
        return Arrays.stream(DensityCuller.hiddenIds()).boxed().collect(Collectors.toSet());
    }

    @Test
    void aFarCrowdDrawsItsTierCapAndTheSameOnesStayHidden() {
        Hosts.startFabric(gameDir);
        Hosts.crowdedLevel(12, 3);
        List<Entity> drawn = Hosts.tickAndDraw();
        Map<String, Long> byType = drawn.stream().collect(Collectors.groupingBy(
                e -> EntityType.getKey(e.getType()).toString(), Collectors.counting()));
        // The crowd is in section (3, 4, 0), 32 blocks from the player's section, so the stock
        // 32:4 tier applies per type: 4 of 12 cows are drawn, all 3 sheep since 3 is within the
        // cap, and the player.
        assertEquals(Map.of("minecraft:cow", 4L, "minecraft:sheep", 3L, "minecraft:player", 1L), byType);
        Set<Integer> first = hidden();
        assertEquals(8, first.size());
        Hosts.tickAndDraw();
        Hosts.tickAndDraw();
        // Two more ticks keep the same 8 hidden rather than picking new ones.
        assertEquals(first, hidden());
    }

    @Test
    void onlyEligibleEntitiesAreEverHidden() {
        Hosts.startFabric(gameDir);
        // A 0:1 tier caps every crowd at one, at any distance.
        DensityCuller.save(Map.of("tiers", "0:1"));
        ClientLevel level = new ClientLevel();
        Minecraft.getInstance().level = level;
        Entity[] plain = new Entity[3];
        for (int i = 0; i < 3; i++) {
            plain[i] = new LivingEntity(EntityType.COW);
            Entity named = new LivingEntity(EntityType.SHEEP);
            named.setCustomName(Component.translatable("Dolly"));
            for (Entity e : new Entity[] {plain[i], named, new LivingEntity(EntityType.ARMOR_STAND),
                    new Entity(EntityType.ITEM), new Player()}) {
                level.addEntity(e);
            }
        }
        Entity vehicle = new LivingEntity(EntityType.COW);
        Entity rider = new LivingEntity(EntityType.SHEEP);
        rider.startRiding(vehicle);
        Entity camera = new LivingEntity(EntityType.COW);
        Minecraft.getInstance().setCameraEntity(camera);
        level.addEntity(vehicle);
        level.addEntity(rider);
        level.addEntity(camera);

        Hosts.tickAndDraw();
        int[] ids = DensityCuller.hiddenIds();
        // Only two of the three plain cows are hidden; the named sheep, armor stands, items,
        // players, vehicle, rider and camera are all kept.
        assertEquals(2, ids.length);
        assertTrue(ids[0] < ids[1]);
        assertTrue(Arrays.stream(plain).map(Entity::getId).collect(Collectors.toSet()).containsAll(hidden()));

        // Each of these settings is what kept its entities: off, 2 of 3 named sheep, items and
        // armor stands are hidden too.
        DensityCuller.save(Map.of("keep_named", "false", "only_living", "false", "excluded_entities", ""));
        Hosts.tickAndDraw();
        // Two of each three cows, named sheep, armor stands and items make 8; the players,
        // vehicle, rider and camera are still kept.
        assertEquals(8, hidden().size());
        assertFalse(hidden().contains(camera.getId()));
    }

    @Test
    void aFileEditedWhileTickingIsInUseWithinASecondAndDebugLogs() throws Exception {
        Hosts.startFabric(gameDir);
        Hosts.crowdedLevel(12, 3);
        Hosts.tickAndDraw();
        Files.writeString(file(), Files.readString(file())
                .replace("per_type=true", "per_type=false").replace("debug=false", "debug=true"));
        Files.setLastModifiedTime(file(), FileTime.fromMillis(System.currentTimeMillis() + 5000));
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err is captured to count the debug lines and is restored in finally.
        System.setErr(new PrintStream(log, true));
        try {
            // 21 ticks is just over one second at 20 ticks per second.
            for (int i = 0; i < 21; i++) Hosts.tickAndDraw();
            assertFalse(DensityCuller.config().perType());
            // One group of 15: the tier keeps 4.
            assertEquals(11, DensityCuller.hiddenIds().length);
            for (int i = 0; i < 200; i++) Hosts.tickAndDraw();
        } finally {
            System.setErr(err);
        }
        String text = log.toString();
        // Splitting with limit -1 counts every occurrence, so the debug line must appear exactly 3
        // times over the run.
        assertEquals(3, text.split("hiding 11 of 15 cullable entities \\(1 crowded groups of 1\\)", -1).length - 1, text);
    }

    @Test
    void switchingOffClearsAtOnceAndCountsArePerType() throws Exception {
        Hosts.startFabric(gameDir);
        Hosts.crowdedLevel(12, 3);
        DensityCuller.setCounting(true);
        try {
            Hosts.tickAndDraw();
            // Counts are per entity type id for the last frame: 4 of 12 cows, 3 sheep, and 0 for a
            // type never drawn.
            assertEquals(4, DensityCuller.drawnLastFrame("minecraft:cow"));
            assertEquals(3, DensityCuller.drawnLastFrame("minecraft:sheep"));
            assertEquals(0, DensityCuller.drawnLastFrame("minecraft:item"));

            String before = Files.readString(file());
            DensityCuller.setEnabled(false);
            // setEnabled clears the hidden set at once, before any tick, and leaves the file
            // unchanged.
            assertEquals(0, DensityCuller.hiddenIds().length);
            assertEquals(before, Files.readString(file()));
            Hosts.tickAndDraw();
            assertEquals(12, DensityCuller.drawnLastFrame("minecraft:cow"));
        } finally {
            // Counting is static state, so it is turned off again for the other tests.
            DensityCuller.setCounting(false);
        }
    }
}
