// Stand-in for Minecraft's class_1792 (an item): only the members this mod calls.
package net.minecraft;

public class class_1792 implements class_1935 {
    /** How many of this item one stack holds (the game's default is 64). */
    protected int maxCount = 64;

    /** How much wear the item takes before it breaks; 0 for items that do not wear. */
    protected int maxDamage;

    public class_1792(class_1793 settings) {
        maxCount = settings.maxCount;
        maxDamage = settings.maxDamage;
    }

    /** An item stands for itself. */
    @Override
    public class_1792 method_8389() {
        return this;
    }

    /** "item.<namespace>.<path>" of the id it is registered under. */
    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.method_12836() + "." + id.method_12832();
    }

    /** A stack of one of this item. */
    public class_1799 method_7854() {
        return new class_1799(this);
    }

    /** An item's settings. */
    public static class class_1793 {
        int maxCount = 64;

        public class_1793() {
        }

        /** How many of the item one stack holds. */
        int maxDamage;
        class_1814 rarity;
        /** Whether the item survives fire and lava. */
        boolean fireproof;

        /** Items that wear out: one per stack, with the durability. */
        public class_1793 method_7895(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxCount = 1;
            return this;
        }

        public class_1793 method_7894(class_1814 rarity) {
            this.rarity = rarity;
            return this;
        }

        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public class_1793 method_24359() {
            this.fireproof = true;
            return this;
        }
    }

    /** Whether the item may go inside a container item: yes by default. */
    public boolean method_31568() {
        return true;
    }

    /** Using the item in the air: passes by default. */
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        return class_1271.method_22430(player.method_5998(hand));
    }

    /** Using the item on a block: passes by default. */
    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    /** The stack's name: the item's translated name. */
    public class_2561 method_7864(class_1799 stack) {
        return class_2561.method_43471(method_7876());
    }

    /** The item's translated name. */
    public class_2561 method_7848() {
        return class_2561.method_43471(method_7876());
    }
}
