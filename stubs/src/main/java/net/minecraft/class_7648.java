// Stand-in for Minecraft's class_7648 (callbacks run once a packet is sent): only the members this
// mod calls.
package net.minecraft;

public interface class_7648 {
}
