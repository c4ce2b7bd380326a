// Stand-in for Minecraft's class_9762 (the chunks around one being generated): only the members this mod calls.
package net.minecraft;

public final class class_9762<T> {
}
