// Stand-in for Minecraft's class_296 (a vertex format element): only the members this mod calls.
package net.minecraft;

public record class_296(class_298 comp_2845) {
    /** How the element's values reach the shader. */
    public enum class_298 {
        /** Kept as integers. */
        field_1636,
        /** Normalised. */
        field_1635,
        /** Normalised colour. */
        field_1632,
        /** Converted to float. */
        field_1633
    }
}
