// Stand-in for Minecraft's class_8685 (a player's skin textures): only the members this mod calls.
package net.minecraft;

public record class_8685(class_2960 comp_1626, String comp_1911, class_2960 comp_1627, class_2960 comp_1628,
                         class_7920 comp_1629, boolean comp_1630) {
    /** The arm model. */
    public enum class_7920 {
        field_41122,
        field_41123;

        /** The arm model's name. */
        public String method_52856() {
            return this == field_41122 ? "slim" : "wide";
        }
    }
}
