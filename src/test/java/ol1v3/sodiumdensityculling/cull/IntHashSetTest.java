/*
 * Fills a fresh IntHashSet with 200 distinct ids, then checks that a repeat add is refused, the
 * size, hits and misses, the ascending sorted() order, and that Integer.MIN_VALUE is rejected by
 * add and absent from an empty set.
 */
package ol1v3.sodiumdensityculling.cull;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class IntHashSetTest {

    @Test
    void growingKeepsEveryIdOnceAndSortsThem() {
        IntHashSet set = new IntHashSet();
        // i from 99 down to -100 gives 200 multiples of 16, from 1584 to -1600, so 0 comes up
        // again below and 8 is never added.
        for (int i = 99; i >= -100; i--) {
            assertTrue(set.add(i * 16));
        }
        assertFalse(set.add(0));
        assertEquals(200, set.size());
        assertTrue(set.contains(-1600));
        assertFalse(set.contains(8));
        int[] sorted = set.sorted();
        assertEquals(-1600, sorted[0]);
        assertEquals(1584, sorted[199]);
        assertThrows(IllegalArgumentException.class, () -> set.add(Integer.MIN_VALUE));
        assertFalse(new IntHashSet().contains(Integer.MIN_VALUE));
    }
}
