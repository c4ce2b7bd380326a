// Stand-in for Minecraft's class_9290 (an item's lore lines): only the members this mod calls.
package net.minecraft;

import java.util.List;

public record class_9290(List<class_2561> comp_2400) {
}
