// Stand-in for Minecraft's class_3175 (the configuration of a feature that places one block): only the members this
// mod calls.
package net.minecraft;

public record class_3175(class_4651 comp_156) implements class_3037 {
}
