// Stand-in for Minecraft's class_4284 (the data-fix type of saved data): only the members this mod calls.
package net.minecraft;

public enum class_4284 {
    field_45077
}
