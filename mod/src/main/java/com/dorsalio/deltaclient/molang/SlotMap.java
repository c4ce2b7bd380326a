/*
 * Maps variable names to values for a MoLang runtime. Each name is turned into a process-wide
 * integer slot, and values are stored in per-instance arrays indexed by that slot. The static
 * slot() assigns slots, and callers that keep a slot use
 * readDouble/writeDouble/readValue/writeValue directly. The Map methods look the slot up from the
 * String key on every call. The kinds array decides whether objects or doubles is live for a slot,
 * and used lists occupied slots so size, clear and iteration cost only what this instance holds.
 * Instances share only the static name table, and no instance method synchronizes.
 */
package com.dorsalio.deltaclient.molang;

import com.bedrockk.molang.runtime.value.DoubleValue;
import com.bedrockk.molang.runtime.value.MoValue;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A flat {@code [slot] -> value} table standing in for a {@code HashMap<String, MoValue>}, so
 * variable lookups by slot are an array index.
 *
 * <p>Slots are plain {@code int}s, handed out by one global, append-only table shared by every
 * instance; a name keeps its slot for the lifetime of the process.
 *
 * <p>Storage is split by kind: {@code double}s live in a primitive {@link #doubles} array and are
 * read/written by the typed {@link #readDouble}/{@link #writeDouble} accessors without boxing, while
 * other values live in an {@link #objects} array. A kind byte records which array owns a slot's
 * current value. The {@link Map} API boxes a double only when it is asked for a {@link MoValue}.
 */
public final class SlotMap extends AbstractMap<String, MoValue> {
    /**
     * Shared by all instances; entries are only added, never removed, so a slot number stays valid
     * in every instance for the whole process.
     */
    private static final ConcurrentHashMap<String, Integer> SLOTS = new ConcurrentHashMap<>();
    /**
     * Only advanced inside the SLOTS lock, so slots are handed out densely from 0 with no gaps.
     */
    private static final AtomicInteger NEXT = new AtomicInteger();
    /**
     * Reverse table from slot to name, read by entry iteration to turn a used slot back into its
     * key.
     */
    private static volatile String[] names = new String[64];

    /** Per-slot kind: which array holds the value. */
    private static final byte ABSENT = 0, OBJECT = 1, DOUBLE = 2;

    private MoValue[] objects = new MoValue[16]; // object kind
    private double[] doubles = new double[16]; // primitive kind (no boxing)
    private byte[] kinds = new byte[16]; // ABSENT/OBJECT/DOUBLE — which array owns the slot
    /**
     * Each occupied slot appears exactly once in used[0..size), because markUsed runs only when a
     * slot goes from ABSENT to present and remove/clear take slots out again.
     */
    private int[] used = new int[8]; // slots holding a value: dense set for clear/iteration
    /**
     * Number of occupied slots, which is also how much of used is filled.
     */
    private int size;

    /**
     * The stable slot for {@code name}, assigning one if needed. Read lock-free; only a miss pays
     * the lock.
     */
    public static int slot(String name) {
        // A name that already has a slot is returned without taking the lock.
        Integer hit = SLOTS.get(name);
        if (hit != null) {
            return hit;
        }
        // Checks again under the lock because another thread may have assigned the name after the
        // first get; without this one name could receive two slots.
        synchronized (SLOTS) {
            Integer again = SLOTS.get(name);
            if (again != null) {
                return again;
            }
            int next = NEXT.getAndIncrement();
            String[] grown = names;
            if (next >= grown.length) {
                // Doubles the table but never below next+1: handing out slot 64 with a 64-entry
                // table copies it to 128 entries.
                grown = Arrays.copyOf(grown, Math.max(next + 1, grown.length * 2));
            }
            // When no growth happened, grown is the live array itself, so the name is written in
            // place; the volatile write on the next line then publishes whichever array is
            // current.
            grown[next] = name;
            names = grown;
            SLOTS.put(name, next); // publish after the name is stored
            return next;
        }
    }

    /** The slot for {@code key}, or -1. Objects are only ever matched as String keys. */
    private static int peek(Object key) {
        // Null and non-String keys give -1, and unlike slot() a miss never assigns a slot, so
        // looking up an unknown name does not grow the global table.
        Integer hit = key instanceof String s ? SLOTS.get(s) : null;
        return hit == null ? -1 : hit;
    }

    private void ensure(int slot) {
        if (slot < kinds.length) {
            return;
        }
        // Capacity doubles, but a far slot jumps straight to slot+1: with capacity 16, slot 20
        // grows the arrays to 32 and slot 40 grows them to 41.
        int grown = Math.max(slot + 1, kinds.length * 2);
        // All three arrays grow together, so "slot < kinds.length" is the single capacity check.
        objects = Arrays.copyOf(objects, grown);
        doubles = Arrays.copyOf(doubles, grown);
        kinds = Arrays.copyOf(kinds, grown);
    }

    private void markUsed(int slot) {
        if (size == used.length) {
            // used grows on its own schedule, doubling from 8, and never needs more entries than
            // there are occupied slots.
            used = Arrays.copyOf(used, size * 2);
        }
        used[size++] = slot;
    }

    /** Typed double read. No box, no {@code instanceof}, no cast. */
    public double readDouble(int slot) {
        // A slot beyond capacity has never been written by this instance, so it reads as 0 instead
        // of throwing.
        if (slot >= kinds.length) {
            return 0;
        }
        byte kind = kinds[slot];
        // An object-kind slot, including a double that box() converted, is read back through
        // asDouble; an ABSENT slot reads as 0.
        return kind == OBJECT
                ? objects[slot].asDouble()
                : kind == DOUBLE ? doubles[slot] : 0;
    }

    /** Typed value read for bindings that may be any kind (e.g. strings). */
    public MoValue readValue(int slot) {
        if (slot < kinds.length) {
            byte kind = kinds[slot];
            if (kind == OBJECT) {
                return objects[slot];
            }
            if (kind == DOUBLE) {
                return box(slot);
            }
        }
        // Unlike get, a missing or unwritten slot yields a fresh zero value, never null.
        return new FastDouble(0);
    }

    /** Typed double write. */
    public void writeDouble(int slot, double value) {
        ensure(slot);
        // Overwriting a present slot, even with a different kind, skips markUsed, which keeps used
        // free of duplicates.
        if (kinds[slot] == ABSENT) {
            markUsed(slot);
        }
        kinds[slot] = DOUBLE;
        doubles[slot] = value;
        // This also discards a box cached by box(), so the next Map read boxes the new number.
        objects[slot] = null; // drop a stale object so it doesn't linger
    }

    public void writeValue(int slot, MoValue value) {
        ensure(slot);
        if (kinds[slot] == ABSENT) {
            markUsed(slot);
        }
        kinds[slot] = OBJECT;
        objects[slot] = value; // doubles[slot] is never read while kinds != DOUBLE
    }

    /** Materialize a double slot as a {@link MoValue} (one box, then cached as the object form). */
    private MoValue box(int slot) {
        DoubleValue v = new FastDouble(doubles[slot]);
        objects[slot] = v; // subsequent reads return the cached box
        // Once the kind flips to OBJECT, get and readValue return this same instance until the
        // next writeDouble, and readDouble goes through asDouble.
        kinds[slot] = OBJECT;
        return v;
    }

    @Override
    public MoValue get(Object key) {
        // A read through get can change state: a double slot is boxed and cached by box().
        int slot = peek(key);
        if (slot < 0 || slot >= kinds.length) {
            return null;
        }
        byte kind = kinds[slot];
        return kind == OBJECT
                ? objects[slot]
                : kind == DOUBLE ? box(slot) : null;
    }

    @Override
    public MoValue getOrDefault(Object key, MoValue fallback) {
        MoValue found = get(key); // one lookup, not containsKey+get
        return found != null ? found : fallback;
    }

    @Override
    public boolean containsKey(Object key) {
        int slot = peek(key);
        return slot >= 0 && slot < kinds.length && kinds[slot] != ABSENT;
    }

    @Override
    public MoValue put(String key, MoValue value) {
        // slot() assigns a global slot even when value is null, so put(name, null) with a new name
        // still adds that name to the shared table.
        int slot = slot(key);
        // Read before the write; for a double slot get boxes it, so the returned previous value is
        // the cached box.
        MoValue previous = get(key);
        if (value == null) {
            remove(key); // a null value removes the key
        } else {
            // Numeric MoValues are stored as object kind too; only writeDouble fills the primitive
            // array.
            writeValue(slot, value); // object kind
        }
        return previous;
    }

    @Override
    public MoValue remove(Object key) {
        int slot = peek(key);
        if (slot < 0 || slot >= kinds.length || kinds[slot] == ABSENT) {
            return null;
        }
        // Fetched before kinds is cleared, because get returns null once the slot is ABSENT.
        MoValue previous = get(key);
        // doubles[slot] is left as it is; it is ignored while the kind is ABSENT and overwritten
        // by the next writeDouble.
        kinds[slot] = ABSENT;
        objects[slot] = null; // drop the old object so it doesn't linger
        // A linear scan over used; moving the last entry into the gap keeps used dense but changes
        // iteration order.
        for (int i = 0; i < size; i++) { // swap-remove
            if (used[i] == slot) {
                used[i] = used[--size];
                break;
            }
        }
        return previous;
    }

    @Override
    public void clear() {
        // Only occupied slots are visited, and array capacity is kept for the next round of
        // writes.
        for (int i = 0; i < size; i++) {
            int slot = used[i];
            kinds[slot] = ABSENT;
            objects[slot] = null; // drop old objects so they don't linger in the array
        }
        size = 0;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public boolean isEmpty() {
        return size == 0;
    }

    // Iterates exactly the slots holding a value — proportional to what the instance actually wrote,
    // not to the size of the global slot table.
    @Override
    public Set<Entry<String, MoValue>> entrySet() {
        return new AbstractSet<>() {
            @Override
            public Iterator<Entry<String, MoValue>> iterator() {
                // The snapshot also fixes which entries are visited, so slots first written after
                // iterator() is called are not returned.
                final int[] snapshot = Arrays.copyOf(used, size); // removals during iteration don't disturb it
                return new Iterator<>() {
                    int index;
                    int last = -1;

                    @Override
                    public boolean hasNext() {
                        return index < snapshot.length;
                    }

                    @Override
                    public Entry<String, MoValue> next() {
                        if (index >= snapshot.length) {
                            throw new NoSuchElementException();
                        }
                        int slot = snapshot[index++];
                        last = slot;
                        String name = names[slot];
                        // The value is read when next() runs, through get, which boxes a double
                        // slot.
                        return new SimpleEntry<>(name, SlotMap.this.get(name)) {
                            @Override
                            public MoValue setValue(MoValue value) {
                                // Writes through to the map with put, which stores object kind; a
                                // null value removes the key.
                                SlotMap.this.put(name, value);
                                return super.setValue(value);
                            }
                        };
                    }

                    @Override
                    public void remove() {
                        // last is -1 before the first next() and after a remove, so a second
                        // remove for the same element throws, as the Iterator contract requires.
                        if (last < 0) {
                            throw new IllegalStateException();
                        }
                        SlotMap.this.remove(names[last]);
                        last = -1;
                    }
                };
            }

            @Override
            public int size() {
                // Reports the map's live size, not the snapshot length.
                return SlotMap.this.size;
            }
        };
    }
}
