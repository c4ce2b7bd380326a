// Stand-in for Minecraft's class_481 (the creative inventory screen): only the members this mod
// names.
package net.minecraft;

public class class_481 extends class_485<class_1703> {
    /** The creative inventory of a player. */
    public class_481(class_1657 player) {
        super(new class_1723(player.method_31548()), player.method_31548(), class_2561.method_43473());
    }

    /** Draws the panel's background: the stand-in draws none. */
    @Override
    protected void method_2389(class_332 graphics, float partialTick, int mouseX, int mouseY) {
    }
}
