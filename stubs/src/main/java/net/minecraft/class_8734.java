// Stand-in for Minecraft's class_8734 (the registry data packet): only the members this mod calls.
package net.minecraft;

import java.util.List;

public record class_8734(List<Object> comp_2259) {
}
