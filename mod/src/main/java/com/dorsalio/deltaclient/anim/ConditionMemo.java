/*
 * Memoizes boolean condition results per PosableState for a single tick and pose, so a condition
 * asked several times in that window is computed once. Callers try lookup or peek and, on -1,
 * compute the answer and pass it through store. Both reads first call beginFrame, which empties
 * the table whenever the tick or the current pose changes. The table lives on the state's
 * AnimationDriver, and hits and misses are global counters.
 */
package com.dorsalio.deltaclient.anim;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;

import java.util.Arrays;

/**
 * A pose's condition results, kept for the current tick and pose and forgotten as soon as either
 * changes.
 *
 * <p>Keys are compared by identity in an open-addressing table.
 */
public final class ConditionMemo {

    /**
     * Lengths stay a power of two so slot can mask instead of taking a remainder; grow doubles
     * both arrays together.
     */
    private Object[] keys = new Object[16];
    private boolean[] values = new boolean[16];
    /**
     * put keeps this at most half the table length, which guarantees slot finds an empty cell and
     * its probe loop ends.
     */
    private int size;

    // The tick and pose the cached results belong to.
    private long tick = Long.MIN_VALUE;
    private String pose;

    // Cache statistics.
    public static int hits;
    public static int misses;

    /**
     * Readies the memo for evaluating {@code state}, forgetting everything a new tick or a new pose
     * could have changed.
     */
    void beginFrame(PosableState state) {
        // Whole tick number: seconds times 20 minus the partial tick, rounded. Example: 1.525 s
        // with partial tick 0.5 gives 30.5 - 0.5 = 30.
        long now = Math.round(state.getAnimationSeconds() * 20.0F - state.getPartialTicks());
        String currentPose = state.getCurrentPose();
        // The pose is compared by reference, so an equal but distinct string also clears the memo.
        if (now != tick || currentPose != pose) {
            // Nulling every slot keeps stale keys from being retained.
            if (size > 0) {
                Arrays.fill(keys, null);
            }
            size = 0;
            tick = now;
            pose = currentPose;
        }
    }

    /** The slot holding {@code key}, or the empty slot it would be stored in. */
    private int slot(Object key) {
        int mask = keys.length - 1;
        int i = System.identityHashCode(key) & mask;
        // Linear probing by identity; entries are never removed one by one, so probe chains have
        // no holes until the whole table is cleared.
        while (keys[i] != null && keys[i] != key) {
            i = (i + 1) & mask;
        }
        return i;
    }

    /** 1 when the condition passed, 0 when it failed, and -1 when this frame has no answer for it. */
    public int get(Object key) {
        // Skips hashing when this frame has cached nothing.
        if (size == 0) {
            return -1;
        }
        int i = slot(key);
        return keys[i] == null ? -1 : (values[i] ? 1 : 0);
    }

    /** Records a condition's answer for the rest of this frame. */
    public void put(Object key, boolean result) {
        // Grows before inserting so the load stays at most one half: with 16 slots the ninth key
        // doubles the table to 32. Overwriting an existing key can also trigger a grow.
        if ((size + 1) * 2 > keys.length) {
            grow();
        }
        int i = slot(key);
        if (keys[i] == null) {
            size++;
        }
        keys[i] = key;
        values[i] = result;
    }

    private void grow() {
        Object[] oldKeys = keys;
        boolean[] oldValues = values;

        keys = new Object[oldKeys.length * 2];
        values = new boolean[oldKeys.length * 2];
        size = 0;

        // Re-inserts through put; the doubled table has room for every old key, so put never grows
        // again inside this loop.
        for (int i = 0; i < oldKeys.length; i++) {
            if (oldKeys[i] != null) {
                put(oldKeys[i], oldValues[i]);
            }
        }
    }

    /**
     * Whether results for {@code state} may be memoized: only when enabled and the state has an entity.
     */
    private static boolean memoizable(PosableState state) {
        return AnimationSettings.enabled && state.getEntity() != null;
    }

    /** {@link #get} for the state's memo, or -1 when memoization is off or nothing is cached. */
    public static int lookup(PosableState state, Object key) {
        if (!memoizable(state)) {
            return -1;
        }
        // The state must implement AnimationDriver.Holder; its driver owns the memo.
        ConditionMemo memo = ((AnimationDriver.Holder) state).deltaclient$driver().memo;
        memo.beginFrame(state);
        int cached = memo.get(key);
        if (cached >= 0) {
            hits++;
        }
        return cached;
    }

    /** {@link #get} without counting it as a hit. */
    public static int peek(PosableState state, Object key) {
        if (!memoizable(state)) {
            return -1;
        }
        ConditionMemo memo = ((AnimationDriver.Holder) state).deltaclient$driver().memo;
        memo.beginFrame(state);
        return memo.get(key);
    }

    /** Remembers {@code result} for {@link #lookup} to replay, and passes it straight through. */
    public static boolean store(PosableState state, Object key, boolean result) {
        // Counted on every call, even when memoization is off and the result is not kept.
        misses++;
        if (memoizable(state)) {
            ((AnimationDriver.Holder) state).deltaclient$driver().memo.put(key, result);
        }
        return result;
    }
}
