// Stand-in for Minecraft's class_2975 (a configured world feature): only the members this mod calls.
package net.minecraft;

public class class_2975<FC, F> {
}
