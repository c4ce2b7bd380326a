// Stand-in for Minecraft's class_1792 (an item type): only the members this mod calls.
package net.minecraft;

public class class_1792 {
    /** How many of this item one stack holds (the game's default is 64). */
    protected int maxCount = 64;
}
