// Stand-in for Minecraft's class_6624 (the pieces of a structure start): only the members this mod calls.
package net.minecraft;

import java.util.List;

public record class_6624(List<class_3443> comp_132) {
}
