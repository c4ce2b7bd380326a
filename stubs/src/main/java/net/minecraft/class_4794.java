// Stand-in for Minecraft's class_4794 (a particle that rises or sinks with its own drift and sprite
// animation): only the members this mod calls.
package net.minecraft;

public class class_4794 extends class_4003 {
    private final class_4002 sprites;

    protected class_4794(class_638 world, double x, double y, double z, float randomVelocityX, float randomVelocityY,
                         float randomVelocityZ, double velocityX, double velocityY, double velocityZ, float scale,
                         class_4002 sprites, float colorMultiplier, int baseMaxAge, float gravity, boolean collidesWithWorld) {
        super(world, x, y, z);
        this.sprites = sprites;
        this.field_3852 = velocityX;
        this.field_3869 = velocityY;
        this.field_3850 = velocityZ;
        this.field_3847 = Math.max(1, (int) (baseMaxAge * scale));
        this.field_3844 = gravity;
        method_18142(sprites);
    }

    @Override
    public void method_3070() {
        super.method_3070();
        method_18142(sprites);
    }
}
