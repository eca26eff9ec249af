/*
 * Decides which candidates go undrawn by grouping them into 16 block sections, split by type when
 * asked, and trimming each group to a cap set by its distance from the camera's section. compute
 * alone holds state: it remembers each entity's section so that entities near a boundary stay put,
 * and records group counts for the debug log. Static helpers pack section coordinates into a long,
 * measure gaps between sections and derive a stable rank.
 */
package ol1v3.sodiumdensityculling.cull;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The density rule for a set of entities, pure computation with no game state behind it.
 * <p>
 * Candidates are grouped by chunk section (and by type in per type mode). An entity keeps the
 * section it was assigned last run while it stays within the boundary margin of it.
 * </p>
 */
public final class DensityPlan {

    /** One entity the rule is allowed to touch this run. {@code group} is "" outside per type mode. */
    public record Candidate(int id, double x, double y, double z, String group, long rank) {
    }

    private record GroupKey(long section, String group) {
    }

    /** Orders by rank, ties by entity id. */
    private static final Comparator<Candidate> ORDER =
            Comparator.comparingLong(Candidate::rank).thenComparingInt(Candidate::id);

    /** Where each entity stayed from the last run, so nobody jumps back and forth between groups. */
    private Map<Integer, Long> assigned = new HashMap<>();

    private int lastGroups;
    private int lastCrowded;

    /**
     * Decides which of the candidates must not draw.
     * <p>
     * Every group keeps at most its cap, which depends on its distance from the camera. Overflow is
     * chosen by a rank taken from the entity UUID, so the choice depends on the entity itself.
     * </p>
     */
    public IntHashSet compute(List<Candidate> candidates, double camX, double camY, double camZ, CullConfig config) {
        // Disabled or without tiers, nothing is hidden and the remembered sections are forgotten,
        // so a later run starts fresh.
        if (!config.enabled() || config.tiers().isEmpty()) {
            assigned = new HashMap<>();
            lastCrowded = 0;
            lastGroups = 0;
            return new IntHashSet();
        }

        Map<Integer, Long> next = new HashMap<>(candidates.size() * 2);
        Map<GroupKey, List<Candidate>> groups = new HashMap<>();
        double margin = config.boundaryMargin();
        for (Candidate c : candidates) {
            Long kept = assigned.get(c.id());
            // With margin 2 an entity kept in section 0 on x stays there for x from -2 up to 18,
            // so one moving back and forth across x = 16 does not switch groups every run.
            long section = kept != null && inside(kept, c, margin) ? kept : sectionOf(c.x(), c.y(), c.z());
            next.put(c.id(), section);
            groups.computeIfAbsent(new GroupKey(section, c.group()), k -> new ArrayList<>()).add(c);
        }
        assigned = next;

        long camera = sectionOf(camX, camY, camZ);
        IntHashSet hidden = new IntHashSet(64);
        int crowded = 0;
        for (Map.Entry<GroupKey, List<Candidate>> e : groups.entrySet()) {
            List<Candidate> members = e.getValue();
            // A negative cap leaves the group untouched whatever its size.
            int cap = config.capAt(gap(camera, e.getKey().section()));
            if (cap >= 0 && members.size() > cap) {
                crowded++;
                // Sorted by rank, the first cap members draw and the rest are hidden; with cap 3
                // and 5 members the two highest ranks are hidden.
                members.sort(ORDER);
                for (int i = cap; i < members.size(); i++) {
                    hidden.add(members.get(i).id());
                }
            }
        }
        lastGroups = groups.size();
        lastCrowded = crowded;
        return hidden;
    }

    public int lastGroups() {
        return lastGroups;
    }

    public int lastCrowdedGroups() {
        return lastCrowded;
    }

    /** Distance in blocks across the sections lying between two sections. */
    public static double gap(long a, long b) {
        // Equal or adjacent sections give 0 on an axis; sections 0 and 3 on x alone give (3 - 1) *
        // 16 = 32 blocks.
        double dx = axisGap(sx(a), sx(b));
        double dy = axisGap(sy(a), sy(b));
        double dz = axisGap(sz(a), sz(b));
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    private static double axisGap(int a, int b) {
        return Math.max(Math.abs(a - b) - 1, 0) * 16.0;
    }

    private static boolean inside(long section, Candidate c, double margin) {
        return inAxis(c.x(), sx(section), margin) && inAxis(c.y(), sy(section), margin) && inAxis(c.z(), sz(section), margin);
    }

    private static boolean inAxis(double v, int s, double margin) {
        return v >= s * 16.0 - margin && v < s * 16.0 + 16.0 + margin;
    }

    public static long sectionOf(double x, double y, double z) {
        // Floor and then an arithmetic shift put negative blocks in negative sections: x = -0.5
        // floors to -1, and -1 >> 4 is -1.
        return pack((int) Math.floor(x) >> 4, (int) Math.floor(y) >> 4, (int) Math.floor(z) >> 4);
    }

    /** 22 bits horizontally, 20 vertically. */
    public static long pack(int x, int y, int z) {
        // Each coordinate is masked to its width, so section x and z must lie within -2^21 to 2^21
        // - 1 and y within -2^19 to 2^19 - 1 to read back unchanged.
        return ((long) (x & 0x3FFFFF) << 42) | ((long) (z & 0x3FFFFF) << 20) | (y & 0xFFFFF);
    }

    static int sx(long s) {
        return (int) (s >> 42);
    }

    static int sz(long s) {
        // Shifting left and then arithmetically right restores the sign of the 22 bit z field; sy
        // does the same for the 20 bit y field.
        return (int) ((s << 22) >> 42);
    }

    static int sy(long s) {
        return (int) ((s << 44) >> 44);
    }

    /** A 64 bit finalizing scramble of a UUID. */
    public static long rank(long uuidMost, long uuidLeast) {
        long z = uuidMost ^ Long.rotateLeft(uuidLeast, 32) ^ 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
