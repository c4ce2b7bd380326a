// Stand-in for Minecraft's class_293 (a vertex format): only the members this mod calls.
package net.minecraft;

public final class class_293 {
    private final String name;

    public class_293(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** How vertices are put together into shapes. */
    public enum class_5596 {
        field_27382,
        // Added for the blood moon sky pass.
        field_27379
    }
}
