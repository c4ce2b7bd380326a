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

    /** Edits the stack's custom data tag in place (an empty tag when it has none). */
    public static void method_57452(class_9331<class_9279> type, class_1799 stack, java.util.function.Consumer<class_2487> editor) {
        class_9279 current = stack.method_57824(type);
        class_2487 tag = current == null ? new class_2487() : current.method_57461();
        editor.accept(tag);
        stack.method_57379(type, method_57456(tag));
    }

    /** The held tag itself (not a copy). */
    public class_2487 method_57463() {
        return tag;
    }

    // Added for the humanoid armour mixin: whether the tag has the key.
    public boolean method_57450(String key) {
        return tag.method_10545(key);
    }
}
