// Stand-in for Minecraft's class_5498 (the camera perspective): only the members this mod calls.
package net.minecraft;

public enum class_5498 {
    /** First person. */
    field_26664,
    /** Third person, behind. */
    field_26665,
    /** Third person, in front. */
    field_26666;

    // Added for the disguise cry.
    /** Whether this is the first-person view. */
    public boolean method_31034() {
        return this == field_26664;
    }
}
