// Stand-in for Minecraft's class_238 (an axis-aligned box): only the members this mod calls.
package net.minecraft;

public class class_238 {
    public final double field_1323;
    public final double field_1322;
    public final double field_1321;
    public final double field_1320;
    public final double field_1325;
    public final double field_1324;

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.field_1323 = Math.min(x1, x2);
        this.field_1322 = Math.min(y1, y2);
        this.field_1321 = Math.min(z1, z2);
        this.field_1320 = Math.max(x1, x2);
        this.field_1325 = Math.max(y1, y2);
        this.field_1324 = Math.max(z1, z2);
    }

    /** The centre. */
    public class_243 method_1005() {
        return new class_243((field_1323 + field_1320) / 2, (field_1322 + field_1325) / 2, (field_1321 + field_1324) / 2);
    }

    @Override
    public boolean equals(Object o) {
        // Compares with ==, so 0.0 and -0.0 match and a NaN side never matches; Minecraft's box
        // compares each side with Double.compare instead.
        return o instanceof class_238 b && b.field_1323 == field_1323 && b.field_1322 == field_1322 && b.field_1321 == field_1321
                && b.field_1320 == field_1320 && b.field_1325 == field_1325 && b.field_1324 == field_1324;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(field_1323, field_1322, field_1321, field_1320, field_1325, field_1324);
    }

    public boolean method_994(class_238 other) {
        return field_1323 < other.field_1320 && field_1320 > other.field_1323 && field_1322 < other.field_1325 && field_1325 > other.field_1322
                && field_1321 < other.field_1324 && field_1324 > other.field_1321;
    }

    public boolean method_1008(double x, double y, double z) {
        return x >= field_1323 && x < field_1320 && y >= field_1322 && y < field_1325 && z >= field_1321 && z < field_1324;
    }

    public class_238 method_989(double dx, double dy, double dz) {
        return new class_238(field_1323 + dx, field_1322 + dy, field_1321 + dz, field_1320 + dx, field_1325 + dy, field_1324 + dz);
    }

    public class_238 method_996(class_2338 pos) {
        return method_989(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    /** The box grown by the amount on every side. */
    public class_238 method_1011(double amount) {
        // This stub grows the box by the amount on every side, unlike Minecraft's method_1011,
        // which shrinks it by the amount on every side.
        return new class_238(field_1323 - amount, field_1322 - amount, field_1321 - amount, field_1320 + amount, field_1325 + amount, field_1324 + amount);
    }

    /** The box stretched by the amounts toward their signs. */
    public class_238 method_1012(double x, double y, double z) {
        return new class_238(field_1323 + Math.min(0, x), field_1322 + Math.min(0, y), field_1321 + Math.min(0, z),
                field_1320 + Math.max(0, x), field_1325 + Math.max(0, y), field_1324 + Math.max(0, z));
    }

    /** The box of the block at the position. */
    public class_238(class_2338 pos) {
        this(pos.method_10263(), pos.method_10264(), pos.method_10260(), pos.method_10263() + 1, pos.method_10264() + 1, pos.method_10260() + 1);
    }

    /** Grown by each amount on both sides along its axis. */
    public class_238 method_1009(double x, double y, double z) {
        return new class_238(field_1323 - x, field_1322 - y, field_1321 - z, field_1320 + x, field_1325 + y, field_1324 + z);
    }

    public class_238(class_243 from, class_243 to) {
        this(from.field_1352, from.field_1351, from.field_1350, to.field_1352, to.field_1351, to.field_1350);
    }

    /** Grown by the amount on every side. */
    public class_238 method_1014(double amount) {
        return new class_238(field_1323 - amount, field_1322 - amount, field_1321 - amount,
            field_1320 + amount, field_1325 + amount, field_1324 + amount);
    }

    /** Stretched along the vector (the side it points to moves). */
    public class_238 method_18804(class_243 by) {
        double x1 = field_1323, y1 = field_1322, z1 = field_1321, x2 = field_1320, y2 = field_1325, z2 = field_1324;
        if (by.field_1352 < 0) x1 += by.field_1352; else x2 += by.field_1352;
        if (by.field_1351 < 0) y1 += by.field_1351; else y2 += by.field_1351;
        if (by.field_1350 < 0) z1 += by.field_1350; else z2 += by.field_1350;
        return new class_238(x1, y1, z1, x2, y2, z2);
    }

    public boolean method_1006(class_243 point) {
        return method_1008(point.field_1352, point.field_1351, point.field_1350);
    }

    /** Where the segment from..to first enters the box (slab test), if it does. */
    public java.util.Optional<class_243> method_992(class_243 from, class_243 to) {
        double[] min = {field_1323, field_1322, field_1321};
        double[] max = {field_1320, field_1325, field_1324};
        double[] start = {from.field_1352, from.field_1351, from.field_1350};
        double[] delta = {to.field_1352 - from.field_1352, to.field_1351 - from.field_1351, to.field_1350 - from.field_1350};
        // Starting enter at 0 lets a segment that begins inside the box hit at its start point.
        // Minecraft's box only counts faces the segment crosses going in, so it gives empty there.
        double enter = 0.0, exit = 1.0;
        for (int axis = 0; axis < 3; axis++) {
            if (delta[axis] == 0.0) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) return java.util.Optional.empty();
                continue;
            }
            double a = (min[axis] - start[axis]) / delta[axis];
            double b = (max[axis] - start[axis]) / delta[axis];
            enter = Math.max(enter, Math.min(a, b));
            exit = Math.min(exit, Math.max(a, b));
            if (enter > exit) return java.util.Optional.empty();
        }
        return java.util.Optional.of(from.method_1031(delta[0] * enter, delta[1] * enter, delta[2] * enter));
    }

    public double method_17940() {
        return field_1325 - field_1322;
    }

    /** The squared distance from the box to the point (0 inside). */
    public double method_49271(class_243 point) {
        double dx = Math.max(Math.max(field_1323 - point.field_1352, point.field_1352 - field_1320), 0.0);
        double dy = Math.max(Math.max(field_1322 - point.field_1351, point.field_1351 - field_1325), 0.0);
        double dz = Math.max(Math.max(field_1321 - point.field_1350, point.field_1350 - field_1324), 0.0);
        return dx * dx + dy * dy + dz * dz;
    }

    /** A box of this size centred on the point. */
    public static class_238 method_30048(class_243 center, double dx, double dy, double dz) {
        return new class_238(center.field_1352 - dx / 2, center.field_1351 - dy / 2, center.field_1350 - dz / 2,
                center.field_1352 + dx / 2, center.field_1351 + dy / 2, center.field_1350 + dz / 2);
    }
}
