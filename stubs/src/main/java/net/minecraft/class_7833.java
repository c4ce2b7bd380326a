// Stand-in for Minecraft's class_7833 (a rotation axis): only the members this mod calls.
package net.minecraft;

import org.joml.Quaternionf;

@FunctionalInterface
public interface class_7833 {
    /** The positive z axis. */
    class_7833 field_40718 = radians -> new Quaternionf().rotationZ(radians);
    /** The positive y axis. */
    class_7833 field_40716 = radians -> new Quaternionf().rotationY(radians);
    /** The positive x axis. */
    class_7833 field_40714 = radians -> new Quaternionf().rotationX(radians);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
