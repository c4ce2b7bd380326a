// Stand-in for Minecraft's class_1297 (an entity): only the members this mod calls.
package net.minecraft;

public class class_1297 {
    /** The factor the entity's motion is scaled by this tick; null when nothing slows it. */
    public class_243 field_17046;

    /** Scales the entity's motion this tick, as cobwebs and berry bushes do. */
    public void method_5844(class_2680 state, class_243 multiplier) {
        field_17046 = multiplier;
    }
}
