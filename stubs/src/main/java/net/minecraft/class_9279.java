// Stand-in for Minecraft's class_9279 (the custom data component, a compound tag): only the members
// this mod calls. It holds its own copy of the tag.
package net.minecraft;

public final class class_9279 {
    private final class_2487 tag;

    private class_9279(class_2487 tag) {
        this.tag = tag;
    }

    public static class_9279 method_57456(class_2487 tag) {
        return new class_9279(copy(tag));
    }

    /** A copy of the held tag. */
    public class_2487 method_57461() {
        return copy(tag);
    }

    private static class_2487 copy(class_2487 tag) {
        class_2487 copy = new class_2487();
        copy.entries.putAll(tag.entries);
        return copy;
    }
}
