/*
 * Stores distinct entity ids in one power of two array with linear probing and keeps it at most
 * half full. add grows the array when needed and rehashes through add itself, while contains and
 * sorted only read.
 */
package ol1v3.sodiumdensityculling.cull;

import java.util.Arrays;

/**
 * Open addressing set of int ids that sits on a single array with no boxing.
 * <p>
 * Swapped for a fresh instance once a tick and then only read. {@link #contains} returns at once
 * when the set is empty.
 * </p>
 */
public final class IntHashSet {
    /** Marks empty slots, so Integer.MIN_VALUE itself cannot be stored. */
    private static final int EMPTY = Integer.MIN_VALUE;

    private int[] slots;
    private int size;

    public IntHashSet() {
        this(16);
    }

    public IntHashSet(int expected) {
        int cap = 16;
        while (cap < expected * 2) cap <<= 1;
        this.slots = new int[cap];
        Arrays.fill(slots, EMPTY);
    }

    public boolean add(int value) {
        if (value == EMPTY) throw new IllegalArgumentException("Integer.MIN_VALUE is reserved");
        // Doubling before the table passes half full guarantees an empty slot, so every probe loop
        // ends.
        if ((size + 1) * 2 > slots.length) grow();
        int i = index(value, slots.length);
        while (slots[i] != EMPTY) {
            if (slots[i] == value) return false;
            i = (i + 1) & (slots.length - 1);
        }
        slots[i] = value;
        size++;
        return true;
    }

    public boolean contains(int value) {
        if (size == 0) return false;
        int i = index(value, slots.length);
        while (slots[i] != EMPTY) {
            if (slots[i] == value) return true;
            i = (i + 1) & (slots.length - 1);
        }
        return false;
    }

    public int size() {
        return size;
    }

    public int[] sorted() {
        int[] out = new int[size];
        int n = 0;
        for (int v : slots) {
            if (v != EMPTY) out[n++] = v;
        }
        Arrays.sort(out);
        return out;
    }

    private void grow() {
        int[] old = slots;
        slots = new int[old.length * 2];
        Arrays.fill(slots, EMPTY);
        // size restarts at 0 because add counts each value again while reinserting.
        size = 0;
        for (int v : old) {
            if (v != EMPTY) add(v);
        }
    }

    /** Fibonacci hashing for sequential entity ids. */
    private static int index(int value, int length) {
        int h = value * 0x9E3779B9;
        // Folding the high half into the low bits matters because the mask keeps only the low
        // bits.
        return (h ^ (h >>> 16)) & (length - 1);
    }
}
