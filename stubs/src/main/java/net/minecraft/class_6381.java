// Stand-in for Minecraft's class_6381 (a kind of narrated element): only the members this mod calls.
package net.minecraft;

public enum class_6381 {
    field_33788, field_33789
}
