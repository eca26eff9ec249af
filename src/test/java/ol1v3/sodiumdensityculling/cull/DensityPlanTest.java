/*
 * Checks DensityPlan directly on lists of candidates. The tests cover grouping by label and
 * section with the tier cap kept by rank, and the boundary margin that holds an entity in its
 * earlier section. They also check that nothing is hidden when culling is disabled or has no
 * tiers, and that section math works for negative coordinates.
 */
package ol1v3.sodiumdensityculling.cull;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

class DensityPlanTest {

    private static final CullConfig HIGH = CullConfig.DEFAULTS;

    /**
     * Consecutive ids at one point with one label; the ranks come from DensityPlan.rank, so each
     * id's order is fixed.
     */
    private static List<DensityPlan.Candidate> crowd(int first, int count, double x, String group) {
        List<DensityPlan.Candidate> out = new ArrayList<>();
        for (int id = first; id < first + count; id++) {
            out.add(new DensityPlan.Candidate(id, x, 64, 8, group, DensityPlan.rank(id, 7)));
        }
        return out;
    }

    @Test
    void groupsKeepTheCapOfTheirDistanceByRank() {
        DensityPlan plan = new DensityPlan();
        // Section 3 is 32 blocks from section 0 (cap 4), section 1 is adjacent (no cap).
        List<DensityPlan.Candidate> far = crowd(1, 10, 56, "a");
        List<DensityPlan.Candidate> all = new ArrayList<>(far);
        all.addAll(crowd(100, 10, 24, "a"));
        all.addAll(crowd(200, 3, 56, "b"));
        // The camera at (8, 64, 8) is in section (0, 4, 0); x 56 falls in section 3 and x 24 in
        // section 1.
        IntHashSet hidden = plan.compute(all, 8, 64, 8, HIGH);
        // Only the far crowd of group a exceeds its cap, so 10 - 4 = 6 are hidden; group b's 3 are
        // within it.
        assertEquals(6, hidden.size());
        List<DensityPlan.Candidate> byRank = new ArrayList<>(far);
        byRank.sort(Comparator.comparingLong(DensityPlan.Candidate::rank));
        for (int i = 0; i < 10; i++) {
            // The four lowest ranks are the ones drawn.
            assertEquals(i >= 4, hidden.contains(byRank.get(i).id()));
        }
        // Three groups, a in section 3, a in section 1 and b in section 3; only the first is
        // crowded.
        assertEquals(3, plan.lastGroups());
        assertEquals(1, plan.lastCrowdedGroups());
    }

    @Test
    void theBoundaryMarginKeepsAnEntityInItsSection() {
        DensityPlan plan = new DensityPlan();
        // x 40 falls in section 2; with a 0:2 tier, three candidates hide one.
        List<DensityPlan.Candidate> crowd = crowd(1, 3, 40, "");
        CullConfig one = CullConfig.parse("tiers=0:2\nboundary_margin=2").config();
        plan.compute(crowd, 8, 64, 8, one);
        // Moving 1.5 blocks into section 3 keeps id 1 in section 2 with the others.
        List<DensityPlan.Candidate> moved = new ArrayList<>(crowd);
        DensityPlan.Candidate c = crowd.get(0);
        moved.set(0, new DensityPlan.Candidate(c.id(), 49.5, c.y(), c.z(), "", c.rank()));
        // x 49.5 is 1.5 blocks into section 3, inside the margin of 2, so this plan keeps id 1 in
        // section 2 and still hides one.
        assertEquals(1, plan.compute(moved, 8, 64, 8, one).size());
        // A fresh plan has no earlier section, so id 1 counts in section 3 and neither section
        // exceeds 2.
        assertEquals(0, new DensityPlan().compute(moved, 8, 64, 8, one).size());
    }

    @Test
    void disabledOrWithoutTiersNothingIsHidden() {
        List<DensityPlan.Candidate> crowd = crowd(1, 20, 200, "");
        DensityPlan plan = new DensityPlan();
        assertEquals(0, plan.compute(crowd, 0, 64, 0, HIGH.withEnabled(false)).size());
        assertEquals(0, plan.compute(crowd, 0, 64, 0, CullConfig.parse("tiers=").config()).size());
        // Nothing is grouped when culling is disabled or has no tiers.
        assertEquals(0, plan.lastGroups());
    }

    @Test
    void sectionsAndGapsHandleNegativeCoordinates() {
        long minusOne = DensityPlan.sectionOf(-0.5, -64, -16);
        assertEquals(-1, DensityPlan.sx(minusOne));
        assertEquals(-4, DensityPlan.sy(minusOne));
        assertEquals(-1, DensityPlan.sz(minusOne));
        // Sections that touch, even diagonally, have a gap of 0.
        assertEquals(0, DensityPlan.gap(minusOne, DensityPlan.sectionOf(0, -64, 0)));
        // The gap runs between the nearest faces: sections -1 and 0 lie between -2 and 1, which
        // makes 32 blocks.
        assertEquals(32, DensityPlan.gap(DensityPlan.pack(-2, 0, 0), DensityPlan.pack(1, 0, 0)));
        // One section lies between them on both x and z, giving 16 per axis, combined as sqrt(16²
        // + 16²).
        assertEquals(Math.sqrt(2) * 16, DensityPlan.gap(DensityPlan.pack(0, 0, 0), DensityPlan.pack(2, 0, -2)), 1e-9);
    }
}
