// Stand-in for Minecraft's class_4970 (the base of every block, with its settings): only the
// members this mod calls.
package net.minecraft;

public abstract class class_4970 {
    protected final class_2251 settings;
    /** Whether entities collide with the block. */
    protected final boolean field_23159;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
        this.field_23159 = settings.collidable;
    }

    /** A codec that builds the block from its settings. */
    protected static <B extends class_2248> com.mojang.serialization.MapCodec<B> method_54094(java.util.function.Function<class_2251, B> factory) {
        return new com.mojang.serialization.MapCodec<>(factory);
    }

    /** The block's codec: none unless the block names one. */
    protected com.mojang.serialization.MapCodec<? extends class_2248> method_53969() {
        return null;
    }

    /** Whether this state gets random ticks: by default when its settings ask for them. */
    public boolean method_9542(class_2680 state) {
        return settings.randomTicks;
    }

    /** The shape entities collide with: full, or empty for a block without collision. */
    protected class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return settings.collidable ? class_259.method_1077() : class_259.method_1073();
    }

    /** The block's other collision shape: the same as method_9549 by default. */
    protected class_265 method_26159(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return method_9549(state, level, pos, context);
    }

    /** An entity is inside the block: nothing by default. */
    protected void method_9548(class_2680 state, class_1937 level, class_2338 pos, class_1297 entity) {
    }

    /** Whether mobs may path through the block. */
    protected boolean method_9516(class_2680 state, class_10 type) {
        return !settings.collidable;
    }

    /** A random tick: nothing by default. */
    protected void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
    }

    /** The block's settings: copied from another block or built up call by call. */
    public static class class_2251 {
        boolean randomTicks;
        boolean collidable = true;
        class_3620 mapColor;
        class_2498 sounds;
        float hardness;
        float resistance;

        public static class_2251 method_9637() {
            return new class_2251();
        }

        /** A copy of another block's settings. */
        public static class_2251 method_9630(class_4970 block) {
            class_2251 copy = new class_2251();
            copy.randomTicks = block.settings.randomTicks;
            copy.collidable = block.settings.collidable;
            copy.mapColor = block.settings.mapColor;
            copy.sounds = block.settings.sounds;
            copy.hardness = block.settings.hardness;
            copy.resistance = block.settings.resistance;
            return copy;
        }

        /** A copy of another block's settings, taken as they stand. */
        public static class_2251 method_55226(class_4970 block) {
            return method_9630(block);
        }

        public class_2251 method_31710(class_3620 color) {
            mapColor = color;
            return this;
        }

        public class_2251 method_9629(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = resistance;
            return this;
        }

        public class_2251 method_9626(class_2498 sounds) {
            this.sounds = sounds;
            return this;
        }

        /** No collision: entities pass into the block. */
        public class_2251 method_22488() {
            collidable = false;
            return this;
        }

        public class_2251 method_9640() {
            randomTicks = true;
            return this;
        }

        float slipperiness = 0.6f;
        java.util.function.ToIntFunction<class_2680> luminance = state -> 0;
        boolean breaksInstantly;
        boolean solid;
        boolean toolRequired;
        class_2766 instrument;
        class_2250 offsetType = class_2250.field_10656;
        class_4973<class_1299<?>> allowsSpawning;
        class_4974 solidBlock;
        class_4974 suffocates;
        class_4974 blocksVision;
        boolean dropsNothing;
        class_3619 pistonBehavior = class_3619.field_15974;

        public class_2251 method_9628(float slipperiness) {
            this.slipperiness = slipperiness;
            return this;
        }

        public class_2251 method_9631(java.util.function.ToIntFunction<class_2680> luminance) {
            this.luminance = luminance;
            return this;
        }

        public class_2251 method_9632(float strength) {
            return method_9629(strength, strength);
        }

        public class_2251 method_9634() {
            breaksInstantly = true;
            return method_9632(0f);
        }

        /** Lets fire spread to the block (the mossy forest log). */
        public class_2251 method_50013() {
            burnable = true;
            return this;
        }

        boolean burnable;

        public class_2251 method_51368(class_2766 instrument) {
            this.instrument = instrument;
            return this;
        }

        public class_2251 method_51369() {
            solid = true;
            return this;
        }

        public class_2251 method_29292() {
            toolRequired = true;
            return this;
        }

        public class_2251 method_49229(class_2250 offsetType) {
            this.offsetType = offsetType;
            return this;
        }

        public class_2251 method_26235(class_4973<class_1299<?>> predicate) {
            allowsSpawning = predicate;
            return this;
        }

        public class_2251 method_26236(class_4974 predicate) {
            solidBlock = predicate;
            return this;
        }

        public class_2251 method_26243(class_4974 predicate) {
            suffocates = predicate;
            return this;
        }

        public class_2251 method_26245(class_4974 predicate) {
            blocksVision = predicate;
            return this;
        }

        /** The block has no loot table: breaking it drops nothing. */
        public class_2251 method_42327() {
            dropsNothing = true;
            return this;
        }

        public class_2251 method_50012(class_3619 pistonBehavior) {
            this.pistonBehavior = pistonBehavior;
            return this;
        }
    }

    /** The outline shape: a full block by default. */
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return class_259.method_1077();
    }

    /** Whether the state may stand at the position: yes by default. */
    protected boolean method_9558(class_2680 state, class_4538 level, class_2338 pos) {
        return true;
    }

    /** The state after a neighbour changed: unchanged by default. */
    protected class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState, class_1936 level, class_2338 pos, class_2338 neighborPos) {
        return state;
    }

    /** The state mirrored: unchanged by default. */
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        return state;
    }

    /** The state rotated: unchanged by default. */
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state;
    }

    /** The shape that hides neighbour faces: the outline shape by default. */
    protected class_265 method_9571(class_2680 state, class_1922 level, class_2338 pos) {
        return method_9530(state, level, pos, class_3726.method_16194());
    }

    /** Whether sky light passes down through the block: no by default. */
    protected boolean method_9579(class_2680 state, class_1922 level, class_2338 pos) {
        return false;
    }

    /** A scheduled tick: nothing by default. */
    protected void method_9588(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
    }

    /** How the block is rendered: as a model by default. */
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    /** The block was placed in the world: nothing by default. */
    protected void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 oldState, boolean moved) {
    }

    /** A neighbour block changed: nothing by default. */
    protected void method_9612(class_2680 state, class_1937 level, class_2338 pos, class_2248 sourceBlock, class_2338 sourcePos, boolean moved) {
    }

    /** The state was replaced by another: nothing by default. */
    protected void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean moved) {
    }

    /** The fluid in the block: none by default. */
    protected class_3610 method_9545(class_2680 state) {
        return class_3612.field_15906.method_15785();
    }

    /** A player uses an item on the block: passes on to the empty-hand use by default. */
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        return class_9062.field_47731;
    }

    /** A player uses the block with an empty hand: passes by default. */
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    /** Whether the block's shape counts as a full cube for pathing and light: no by default. */
    protected boolean method_37403(class_2680 state, class_1922 level, class_2338 pos) {
        return false;
    }

    /** How much light the block stops: all for a collidable block, none otherwise. */
    protected int method_9505(class_2680 state, class_1922 level, class_2338 pos) {
        return settings.collidable ? 15 : 0;
    }

    /** A projectile hit the block: nothing by default. */
    protected void method_19286(class_1937 level, class_2680 state, class_3965 hit, class_1676 projectile) {
    }

    /** How far the block's model may be offset sideways. */
    public float method_32913() {
        return 0.25f;
    }

    /** How a block's model is offset sideways. */
    public enum class_2250 {
        field_10656, field_10657, field_10655
    }

    /** A test on a block state in a world, with one more value. */
    @FunctionalInterface
    public interface class_4973<A> {
        boolean test(class_2680 state, class_1922 level, class_2338 pos, A value);
    }

    /** A test on a block state in a world. */
    @FunctionalInterface
    public interface class_4974 {
        boolean test(class_2680 state, class_1922 level, class_2338 pos);
    }

    /** The shared part of every block state. */
    public abstract static class class_4971 {
    }
}
