// Stand-in for Minecraft's class_329 (the in-game HUD): only the members this mod calls.
package net.minecraft;

public class class_329 {
    private final class_338 chat = new class_338();

    public class_338 method_1743() {
        return chat;
    }
}
