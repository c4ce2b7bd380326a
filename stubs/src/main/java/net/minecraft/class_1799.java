// Stand-in for Minecraft's class_1799 (an item stack): only the members this mod calls. No built code
// reads an item or a count from a stack yet, so it carries none.
package net.minecraft;

public class class_1799 {
}
