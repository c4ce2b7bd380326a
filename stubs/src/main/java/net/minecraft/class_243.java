// Stand-in for Minecraft's class_243 (a 3D vector): only the members this mod calls.
package net.minecraft;

/**
 * Imitates the game's immutable double 3D vector, with final fields, so every operation builds a
 * new vector and leaves this one as it was.
 */
public class class_243 {
    public final double field_1352;
    public final double field_1351;
    public final double field_1350;

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    /** Squared distance to another point. */
    public double method_1025(class_243 other) {
        double dx = other.field_1352 - field_1352;
        double dy = other.field_1351 - field_1351;
        double dz = other.field_1350 - field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    public class_243 method_1019(class_243 other) {
        return new class_243(field_1352 + other.field_1352, field_1351 + other.field_1351, field_1350 + other.field_1350);
    }

    public class_243 method_1020(class_243 other) {
        return new class_243(field_1352 - other.field_1352, field_1351 - other.field_1351, field_1350 - other.field_1350);
    }

    public class_243 method_1021(double factor) {
        return new class_243(field_1352 * factor, field_1351 * factor, field_1350 * factor);
    }

    public double method_1033() {
        return Math.sqrt(field_1352 * field_1352 + field_1351 * field_1351 + field_1350 * field_1350);
    }

    public class_243 method_1029() {
        double length = method_1033();
        return length < 1.0E-4 ? new class_243(0, 0, 0) : method_1021(1 / length);
    }


    /** The zero vector. */
    public static final class_243 field_1353 = new class_243(0, 0, 0);

    /** This plus the offsets. */
    public class_243 method_1031(double x, double y, double z) {
        return new class_243(field_1352 + x, field_1351 + y, field_1350 + z);
    }

    /** Distance to another point. */
    public double method_1022(class_243 other) {
        return Math.sqrt(method_1025(other));
    }

    /** Dot product. */
    public double method_1026(class_243 other) {
        return field_1352 * other.field_1352 + field_1351 * other.field_1351 + field_1350 * other.field_1350;
    }

    /** Squared length. */
    public double method_1027() {
        return method_1026(this);
    }

    /** The point the fraction of the way from this to another. */
    public class_243 method_35590(class_243 to, double delta) {
        return new class_243(field_1352 + (to.field_1352 - field_1352) * delta,
                field_1351 + (to.field_1351 - field_1351) * delta,
                field_1350 + (to.field_1350 - field_1350) * delta);
    }

    /** The unit look vector for a pitch and yaw in degrees (yaw 0 looks along +z, pitch 90 down). */
    public static class_243 method_1030(float pitch, float yaw) {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        double horizontal = Math.cos(pitchRad);
        return new class_243(-Math.sin(yawRad) * horizontal, -Math.sin(pitchRad), Math.cos(yawRad) * horizontal);
    }

    /** The centre of a block. */
    public static class_243 method_24953(class_2338 pos) {
        return new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
    }

    /** The centre of a block's bottom face. */
    public static class_243 method_24955(class_2338 pos) {
        return new class_243(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
    }

    @Override
    public boolean equals(Object o) {
        // Compares with ==, unlike the game, which compares with Double.compare: in this stub 0.0
        // equals -0.0, and a vector holding NaN never equals itself.
        return o instanceof class_243 v && v.field_1352 == field_1352 && v.field_1351 == field_1351 && v.field_1350 == field_1350;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(field_1352, field_1351, field_1350);
    }

    @Override
    public String toString() {
        return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")";
    }

    /** Length in the horizontal plane. */
    public double method_37267() {
        return Math.sqrt(method_37268());
    }

    /** Squared length in the horizontal plane. */
    public double method_37268() {
        return field_1352 * field_1352 + field_1350 * field_1350;
    }

    public class_243(org.joml.Vector3fc vector) {
        this(vector.x(), vector.y(), vector.z());
    }

    public org.joml.Vector3f method_46409() {
        return new org.joml.Vector3f((float) field_1352, (float) field_1351, (float) field_1350);
    }

    /** The cross product. */
    public class_243 method_1036(class_243 other) {
        return new class_243(
            field_1351 * other.field_1350 - field_1350 * other.field_1351,
            field_1350 * other.field_1352 - field_1352 * other.field_1350,
            field_1352 * other.field_1351 - field_1351 * other.field_1352);
    }

    public static class_243 method_24954(class_2338 pos) {
        return new class_243(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    public static class_243 method_24954(class_2382 vector) {
        return new class_243(vector.method_10263(), vector.method_10264(), vector.method_10260());
    }
}
