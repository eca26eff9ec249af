/*
 * Decides each tick which nearby entities are held back from drawing, and answers the renderer's
 * per entity questions from that decision. init resolves the settings path and must run first.
 * tick then rechecks the file once a second, collects eligible entities with a UUID-based rank and
 * passes them to a shared DensityPlan, whose result replaces the hidden set whole. The menu writes
 * through save, which reloads at once, while countDrawn and endFrame keep separate per type draw
 * counts.
 */
package ol1v3.sodiumdensityculling.cull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import ol1v3.sodiumdensityculling.SodiumDensityCulling;
import ol1v3.sodiumdensityculling.platform.Platform;

/**
 * Keeps the density rule and the settings working together.
 * The renderer asks this class two things:
 * <ul>
 *   <li>is this entity hidden this frame ({@link #isHidden(Entity)}),</li>
 *   <li>count this entity as drawn ({@link #countDrawn(Entity)}).</li>
 * </ul>
 * How densely each place may be filled is kept in {@link #config}. The file it was read from is
 * checked for a change every second, and the settings menu can save straight into that file.
 */
public final class DensityCuller {
    /** Name of the settings file kept next to the other mod settings files. */
    public static final String CONFIG_FILE = "sodium_density_culling.properties";

    private static final DensityPlan PLAN = new DensityPlan();

    /** Entity type id by entity type, cached instead of looked up on every list build. */
    private static final Map<EntityType<?>, String> TYPE_IDS = new HashMap<>();

    /** Which entities must not draw this frame. Swapped whole, never changed in place. */
    private static volatile IntHashSet hidden = new IntHashSet();

    /**
     * Current settings, replaced whole by a reload, a save or setEnabled, never changed in place.
     */
    private static CullConfig config = CullConfig.DEFAULTS;
    private static Path configPath;
    /**
     * Last modified time, in milliseconds, of the file when it was last read; Long.MIN_VALUE means
     * it was never read.
     */
    private static long configStamp = Long.MIN_VALUE;
    private static int ticks;
    private static int lastCandidates;

    /** Whether drawn entities are counted, the counts of the current frame and those of the last one. */
    private static volatile boolean counting;
    private static Map<String, Integer> drawing = new HashMap<>();
    private static Map<String, Integer> drawn = Map.of();

    private DensityCuller() {
    }

    /**
     * Until this runs configPath is null, so reloads and saves return without doing anything.
     */
    public static void init() {
        configPath = Platform.get().configDir().resolve(CONFIG_FILE);
        reloadIfChanged(true, "loaded");
    }

    /** Rebuilds which entities are hidden. Called once a tick. */
    public static void tick(Minecraft mc) {
        ticks++;

        // The settings file is checked for changes once a second (every 20 ticks).
        if (ticks % 20 == 0) {
            reloadIfChanged(false, "reloaded");
        }

        // Without a world or camera nothing is hidden, and the old set is dropped so no stale ids
        // carry over.
        if (mc.level == null || mc.getCameraEntity() == null) {
            hidden = new IntHashSet();
            return;
        }
        // Rebuilds only every updateTicks ticks; with 5, ticks 5, 10 and 15 rebuild and the others
        // keep the current set.
        if (ticks % config.updateTicks() != 0) return;

        Entity camera = mc.getCameraEntity();
        List<DensityPlan.Candidate> candidates = new ArrayList<>();
        for (Entity e : mc.level.entitiesForRendering()) {
            if (!eligible(e, camera)) continue;
            UUID u = e.getUUID();
            // Outside per type mode every entity shares the group "", so each section has one cap
            // for all types.
            String group = config.perType() ? typeId(e.getType()) : "";
            // The rank comes only from the UUID, so an entity keeps the same place in a crowded
            // group from run to run.
            candidates.add(new DensityPlan.Candidate(e.getId(), e.getX(), e.getY(), e.getZ(), group,
                    DensityPlan.rank(u.getMostSignificantBits(), u.getLeastSignificantBits())));
        }
        lastCandidates = candidates.size();

        // The hidden set is swapped whole, readers see either the old or the new set.
        hidden = PLAN.compute(candidates, camera.getX(), camera.getY(), camera.getZ(), config);

        // Reached only on rebuild ticks, so with updateTicks 3 this logs every 300 ticks, where
        // both counts divide evenly.
        if (config.debug() && ticks % 100 == 0) {
            SodiumDensityCulling.LOG.info("hiding {} of {} cullable entities ({} crowded groups of {})",
                    hidden.size(), lastCandidates, PLAN.lastCrowdedGroups(), PLAN.lastGroups());
        }
    }

    /** Whether the current plan hides this entity. */
    public static boolean isHidden(Entity entity) {
        // One volatile read of the current set; a published set is never changed afterwards, so a
        // lookup never sees a half built one.
        return hidden.contains(entity.getId());
    }

    /** Entities the density rule is allowed to touch. Players, the camera, passengers and vehicles never are. */
    private static boolean eligible(Entity e, Entity camera) {
        if (e == camera || e instanceof Player || e.isRemoved()) return false;
        if (config.onlyLiving() && !(e instanceof LivingEntity)) return false;
        if (config.keepNamed() && e.hasCustomName()) return false;
        if (e.isPassenger() || e.isVehicle()) return false;
        // Types listed in the settings as excluded are never culled, however crowded they are.
        return !config.excluded().contains(typeId(e.getType()));
    }

    private static String typeId(EntityType<?> type) {
        return TYPE_IDS.computeIfAbsent(type, t -> EntityType.getKey(t).toString());
    }

    private static void reloadIfChanged(boolean force, String what) {
        if (configPath == null) return;
        try {
            // A missing file gets Long.MIN_VALUE + 1, unlike the never read value, so the first
            // check still loads and later checks of a still missing file return early.
            long stamp = Files.exists(configPath) ? Files.getLastModifiedTime(configPath).toMillis() : Long.MIN_VALUE + 1;
            if (!force && stamp == configStamp) return;
            boolean wasEnabled = config.enabled();
            CullConfig.Parsed parsed = CullConfig.load(configPath);
            for (String problem : parsed.problems()) {
                SodiumDensityCulling.LOG.warn("{}: {}", CONFIG_FILE, problem);
            }
            config = parsed.config();
            // Loading may have rewritten the file, take the time it has now.
            configStamp = Files.exists(configPath) ? Files.getLastModifiedTime(configPath).toMillis() : stamp;
            SodiumDensityCulling.LOG.info("{} {}: tiers {}, per type {}", CONFIG_FILE, what, config.tiers(), config.perType());
            if (wasEnabled != config.enabled()) hidden = new IntHashSet();
            // The next tick becomes 0, which every interval divides, so the new settings apply at
            // once.
            ticks = -1;
        } catch (Exception e) {
            // Keep the settings already in use.
            SodiumDensityCulling.LOG.warn("{}: cannot read ({}), keeping the current settings", CONFIG_FILE, e.toString());
        }
    }

    /** Writes the settings changed in the menu straight into the file. */
    public static void save(Map<String, String> values) {
        if (configPath == null || values.isEmpty()) return;
        try {
            // Starts from the file's current text, or from the default text when there is no file.
            String text = Files.exists(configPath)
                    ? Files.readString(configPath, StandardCharsets.UTF_8)
                    : CullConfig.defaultFile();
            Files.writeString(configPath, CullConfig.withValues(text, values), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On failure the return skips the reload, so the settings in use stay as they were.
            SodiumDensityCulling.LOG.warn("{}: cannot save ({}), keeping the current settings", CONFIG_FILE, e.toString());
            return;
        }
        // Re-read the file so the saved values take effect.
        reloadIfChanged(true, "saved");
    }

    public static CullConfig config() {
        return config;
    }

    /** Turns the rule on or off for this session without touching the file. */
    public static void setEnabled(boolean on) {
        // Lasts only until the next reload, which replaces config with what the file says.
        config = config.withEnabled(on);
        // Turning off empties the set at once instead of waiting for a tick.
        if (!on) hidden = new IntHashSet();
        ticks = -1;
    }

    /** Hidden ids for the debug readout. */
    public static int[] hiddenIds() {
        return hidden.sorted();
    }

    // -------------------------------------------------------------------------------------------
    // Counting drawn entities per type.
    // -------------------------------------------------------------------------------------------

    /** Turns per type draw counting on or off. */
    public static void setCounting(boolean on) {
        counting = on;
    }

    public static boolean counting() {
        return counting;
    }

    /** Counts one drawn entity of this type for the current frame. */
    public static void countDrawn(Entity entity) {
        // Adds one to this type's count in the map being filled for the current frame.
        drawing.merge(typeId(entity.getType()), 1, Integer::sum);
    }

    /** End of frame. Publishes what was counted during this frame. */
    public static void endFrame() {
        if (!counting) return;
        // Swapping maps publishes a complete frame and starts the next one from zero.
        drawn = drawing;
        drawing = new HashMap<>();
    }

    /** Entities of this type that drew last frame. */
    public static int drawnLastFrame(String typeId) {
        return drawn.getOrDefault(typeId, 0);
    }
}
