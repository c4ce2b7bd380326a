// Stand-in for Minecraft's class_9761 (a chunk being generated, as its neighbours see it): only the members
// this mod calls.
package net.minecraft;

public class class_9761 {
}
