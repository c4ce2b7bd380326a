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

    /** A player uses the stack in the hand on the block in this state. */
    public class_9062 method_55780(class_1799 stack, class_1937 level, class_1657 player, class_1268 hand, class_3965 hit) {
        return block.method_55765(stack, this, level, hit.method_17777(), player, hand, hit);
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

    /** The fluid in the block in this state. */
    public class_3610 method_26227() {
        return block.method_9545(this);
    }

    public boolean method_26164(class_6862<class_2248> tag) {
        return tag.contains(block);
    }

    /** Whether a placement may replace this state: air and replaceable blocks may be. */
    public boolean method_26166(class_1750 context) {
        return method_45474();
    }

    /** Whether the state may be replaced by placing another: air may. */
    public boolean method_45474() {
        return method_26215() || !block.settings.collidable && !block.settings.solid;
    }

    public class_265 method_26172(class_1922 level, class_2338 pos, class_3726 context) {
        return block.method_9530(this, level, pos, context);
    }

    public class_265 method_26218(class_1922 level, class_2338 pos) {
        return method_26172(level, pos, class_3726.method_16194());
    }

    public boolean method_26184(class_4538 level, class_2338 pos) {
        return block.method_9558(this, level, pos);
    }

    public class_2680 method_26186(class_2470 rotation) {
        return block.method_9598(this, rotation);
    }

    public class_2680 method_26185(class_2415 mirror) {
        return block.method_9569(this, mirror);
    }

    /** Whether the side is a full solid square for things to stand on or hang from. */
    public boolean method_26206(class_1922 level, class_2338 pos, class_2350 side) {
        return class_2248.method_9501(method_26220(level, pos), side);
    }

    /** Whether the block is a full opaque cube. */
    public boolean method_26216(class_1922 level, class_2338 pos) {
        return block.settings.collidable && class_2248.method_9501(method_26220(level, pos), class_2350.field_11036)
                && class_2248.method_9501(method_26220(level, pos), class_2350.field_11033);
    }

    /** Whether the block suffocates entities inside it. */
    public boolean method_26228(class_1922 level, class_2338 pos) {
        return block.settings.suffocates != null ? block.settings.suffocates.test(this, level, pos) : method_26216(level, pos);
    }

    /** How far the model is moved sideways (none unless the block's settings name an offset). */
    public class_243 method_26226(class_1922 level, class_2338 pos) {
        if (block.settings.offsetType == class_4970.class_2250.field_10656) return new class_243(0, 0, 0);
        long seed = pos.method_10063() * 3129871L;
        double max = block.method_32913();
        double dx = ((seed & 15L) / 15.0 - 0.5) * 0.5;
        double dz = ((seed >> 8 & 15L) / 15.0 - 0.5) * 0.5;
        return new class_243(Math.max(-max, Math.min(max, dx)), 0, Math.max(-max, Math.min(max, dz)));
    }


    /** The block's sounds. */
    public class_2498 method_26231() {
        class_2498 sounds = block.settings.sounds;
        return sounds != null ? sounds : class_2498.field_11544;
    }

    /** How the block is rendered. */
    public class_2464 method_26217() {
        return block.method_9604(this);
    }

    /** Whether the block renders as a full solid cube. */
    public boolean method_26234(class_1922 level, class_2338 pos) {
        return method_26216(level, pos);
    }

    /** Whether the state counts as solid: a collidable or solid block that is not air. */
    public boolean method_51367() {
        return !method_26215() && (block.settings.collidable || block.settings.solid);
    }

    /** The codec of block states: a state is written as {"Name": its block's id} and read back as that block's default state. */
    public static final com.mojang.serialization.Codec<class_2680> field_24734 = com.mojang.serialization.Codec.of(
            state -> java.util.Map.of("Name", class_7923.field_41175.method_10221(state.method_26204()).toString()),
            data -> class_7923.field_41175.method_10223(class_2960.method_60654((String) ((java.util.Map<?, ?>) data).get("Name"))).method_9564());

    /** Whether the state is solid enough to stand on. */
    public boolean method_51366() {
        return method_51367();
    }

    /** Whether the state's block keeps a block entity. */
    public boolean method_31709() {
        return method_26204() instanceof class_2343;
    }

    /** A neighbour changed (a redstone signal, a block placed or removed): the block reacts. */
    public void method_26181(class_1937 level, class_2338 pos, class_2248 sourceBlock, class_2338 sourcePos, boolean notify) {
        block.method_9612(this, level, pos, sourceBlock, sourcePos, notify);
    }

    /** Whether the state gives way to a block placed into it. */
    public boolean method_50011() {
        return method_45474();
    }

    /** The state with the property set to the value when the state has the property, else this state. */
    public <T extends Comparable<T>, V extends T> class_2680 method_47968(class_2769<T> property, V value) {
        return method_28498(property) ? method_11657(property, value) : this;
    }

    // Added for the Ultra portal terrain.
    /** The seed that picks a position's model variant, hashed from the coordinates as the game does. */
    public long method_26190(class_2338 pos) {
        long hash = (long) (pos.method_10263() * 3129871) ^ (long) pos.method_10260() * 116129781L ^ (long) pos.method_10264();
        hash = hash * hash * 42317861L + hash * 11L;
        return hash >> 16;
    }
}
