// Stand-in for Minecraft's class_9310 (the work each chunk generation step does): a target of this mod's mixins,
// which the stand-in host does not run.
package net.minecraft;

public final class class_9310 {
    private class_9310() {
    }
}
