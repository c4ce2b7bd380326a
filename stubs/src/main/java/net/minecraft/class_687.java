// Stand-in for Minecraft's class_687 (a flame particle): only the members this mod calls.
package net.minecraft;

public class class_687 extends class_4003 {
    protected class_687(class_638 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        super(world, x, y, z, velocityX, velocityY, velocityZ);
    }

    /** Makes flames with a random sprite of the type. */
    public static class class_688 implements class_707<class_2400> {
        private final class_4002 sprites;

        public class_688(class_4002 sprites) {
            this.sprites = sprites;
        }

        @Override
        public class_703 method_3090(class_2400 type, class_638 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
            class_687 flame = new class_687(world, x, y, z, velocityX, velocityY, velocityZ);
            flame.method_18140(sprites);
            return flame;
        }
    }
}
