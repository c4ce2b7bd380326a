// Stand-in for Minecraft's class_2940 (one synced value of an entity): only the members this mod calls.
package net.minecraft;

public record class_2940<T>(int comp_2327, class_2941<T> comp_2328) {

}
