// Stand-in for Minecraft's class_746 (the local player): only the members this mod calls.
package net.minecraft;

public class class_746 extends class_1309 {
    public class_746() {
        super("Player");
    }

    /** Messages shown to the player, in order (the host reads them). */
    public final java.util.List<class_2561> messages = new java.util.ArrayList<>();

    /** Shows a message in chat or, with overlay, above the hotbar. */
    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(message);
    }
}
