// Stand-in for Minecraft's class_7833 (a rotation axis): only the members this mod calls.
package net.minecraft;

import org.joml.Quaternionf;

public interface class_7833 {
    /** The positive Z axis. */
    class_7833 field_40718 = angle -> new Quaternionf().rotationZ(angle);

    /** A rotation about this axis by an angle in radians. */
    Quaternionf rotation(float radians);

    /** A rotation about this axis by an angle in degrees. */
    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
