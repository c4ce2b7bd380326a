// Stand-in for Minecraft's class_408 (the chat screen): only the members this mod calls.
package net.minecraft;

public class class_408 extends class_437 {
    private final String originalChatText;

    public class_408(String originalChatText) {
        super(class_2561.method_43473());
        this.originalChatText = originalChatText;
    }
}
