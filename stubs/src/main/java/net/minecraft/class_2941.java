// Stand-in for Minecraft's class_2941 (how a synced value is written): only the members this mod calls.
package net.minecraft;

public interface class_2941<T> {

}
