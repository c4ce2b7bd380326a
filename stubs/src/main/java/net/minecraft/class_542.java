// Stand-in for Minecraft's class_542 (the arguments the client starts with): only what the mod
// names (the client constructor's parameter its mixin hooks).
package net.minecraft;

public class class_542 {
}
