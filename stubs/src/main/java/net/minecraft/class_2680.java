// Stand-in for Minecraft's class_2680 (a block state: a block with one value for each of its
// properties): only the members this mod calls. The states of a block are made once by its
// class_2689, so a state is the same object wherever it is reached.
package net.minecraft;

import java.util.Collection;
import java.util.Map;

public final class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;
    class_2689<class_2248, class_2680> manager;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean method_27852(class_2248 other) {
        return block == other;
    }

    /** Whether this is the state of air. */
    public boolean method_26215() {
        return block == class_2246.field_10124;
    }

    /** Whether the block gets random ticks in this state. */
    public boolean method_26229() {
        return block.method_9542(this);
    }

    /** A random tick of the block in this state. */
    public void method_26199(class_3218 level, class_2338 pos, class_5819 random) {
        block.method_9514(this, level, pos, random);
    }

    public class_265 method_26220(class_1922 level, class_2338 pos) {
        return block.method_9549(this, level, pos, class_3726.method_16194());
    }

    /** An entity is inside the block in this state. */
    public void method_26178(class_1937 level, class_2338 pos, class_1297 entity) {
        block.method_9548(this, level, pos, entity);
    }

    public boolean method_26171(class_10 type) {
        return block.method_9516(this, type);
    }

    public boolean method_28498(class_2769<?> property) {
        return values.containsKey(property);
    }

    public Collection<class_2769<?>> method_28501() {
        return values.keySet();
    }

    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return property.method_11902().cast(value);
    }

    /** The state of the same block with this property set to the value. */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        if (!property.method_11898().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value);
        return manager.find(values, property, value);
    }

    Map<class_2769<?>, Comparable<?>> values() {
        return values;
    }

    @Override
    public String toString() {
        return block + "" + values;
    }

    /** Whether the block is in the tag. */
    public boolean method_26164(class_6862<class_2248> tag) {
        return tag.contains(block);
    }

    /** The block's sounds. */
    public class_2498 method_26231() {
        class_2498 sounds = block.settings.sounds;
        return sounds != null ? sounds : class_2498.field_11544;
    }
}
