// Stand-in for Minecraft's class_4003 (a particle drawn with one sprite): only the members this mod calls.
package net.minecraft;

public abstract class class_4003 extends class_703 {
    /** The sprite drawn. */
    protected class_1058 sprite;

    protected class_4003(class_638 world, double x, double y, double z) {
        super(world, x, y, z);
    }

    protected class_4003(class_638 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        super(world, x, y, z);
        this.field_3852 = velocityX;
        this.field_3869 = velocityY;
        this.field_3850 = velocityZ;
    }

    /** Takes a sprite at random. */
    public void method_18140(class_4002 sprites) {
        sprite = sprites.method_18139(field_3840);
    }

    /** Takes the sprite for the particle's age. */
    public void method_18142(class_4002 sprites) {
        if (!isDead()) sprite = sprites.method_18138(field_3866, field_3847);
    }
}
