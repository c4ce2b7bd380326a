// Stand-in for Minecraft's class_4638 (the configuration of a feature that scatters another in a patch): only the
// members this mod calls.
package net.minecraft;

public record class_4638(int comp_152, int comp_153, int comp_154, class_6880<class_6796> comp_155) implements class_3037 {
}
