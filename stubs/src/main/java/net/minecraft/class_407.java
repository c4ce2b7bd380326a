// Stand-in for Minecraft's class_407 (the screen that asks before opening a link): only the members
// this mod calls.
package net.minecraft;

public class class_407 extends class_437 {
    private final class_437 parent;
    private final String link;

    private class_407(class_437 parent, String link) {
        super(class_2561.method_43471("chat.link.confirmTrusted"));
        this.parent = parent;
        this.link = link;
    }

    /** Asks, over the parent screen, whether to open the link. */
    public static void method_49623(class_437 parent, String link) {
        class_310.method_1551().method_1507(new class_407(parent, link));
    }

    /** Closing goes back to the parent screen without opening the link. */
    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    /** The link asked about (the host reads it). */
    public String link() {
        return link;
    }

    /** A button action that asks, over the parent screen, whether to open the link. */
    public static class_4185.class_4241 method_49625(class_437 parent, String link) {
        return button -> method_49623(parent, link);
    }
}
