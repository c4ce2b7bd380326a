// Stand-in for Minecraft's class_9822 (how liquids in a placed template are kept): only the members this mod
// calls.
package net.minecraft;

public enum class_9822 {
    /** Template blocks keep the liquid already in the world. */
    field_52237,
    /** Template blocks take the template's own liquid. */
    field_52238
}
