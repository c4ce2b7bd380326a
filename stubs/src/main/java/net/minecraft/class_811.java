// Stand-in for Minecraft's class_811 (how an item model is placed: in the GUI, in hand…): only the
// members this mod calls.
package net.minecraft;

public enum class_811 {
    /** In the GUI. */
    field_4317,
    /** On the ground, as a dropped item. */
    field_4315,
    /** Fixed in the world, as in an item frame. */
    field_4319,
    // Added for the cosmetic layers: worn on the head, held in the left hand (third person).
    field_4316,
    field_4323,
    // Added for the item renderer mixin: the context it compares against (its saved name is not said).
    field_4318,
    // Added for the cosmetic layers: held in the right hand (third person).
    field_4320;

    /** The name it is saved under. */
    public String method_15434() {
        return switch (this) {
            case field_4317 -> "gui";
            case field_4315 -> "ground";
            case field_4319 -> "fixed";
            case field_4316 -> "head";
            case field_4323 -> "thirdperson_lefthand";
            case field_4318 -> "field_4318";
            case field_4320 -> "thirdperson_righthand";
        };
    }
}
