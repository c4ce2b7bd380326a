// Stand-in for Minecraft's class_259 (block shapes): only the members this mod calls.
package net.minecraft;

public final class class_259 {
    private static final class_265 EMPTY = new class_265(true);
    private static final class_265 FULL = new class_265(false);

    private class_259() {
    }

    public static class_265 method_1073() {
        return EMPTY;
    }

    public static class_265 method_1077() {
        return FULL;
    }

    /** A shape of one box. */
    public static class_265 method_1078(class_238 box) {
        return new class_265(java.util.List.of(box));
    }

    /** A shape of one box, given by its corners. */
    public static class_265 method_1081(double x1, double y1, double z1, double x2, double y2, double z2) {
        return method_1078(new class_238(x1, y1, z1, x2, y2, z2));
    }

    /** The two shapes together. */
    public static class_265 method_1084(class_265 first, class_265 second) {
        java.util.List<class_238> boxes = new java.util.ArrayList<>(first.method_1090());
        boxes.addAll(second.method_1090());
        return new class_265(boxes);
    }

    /** The shapes together. */
    public static class_265 method_17786(class_265 first, class_265... others) {
        class_265 result = first;
        for (class_265 other : others) result = method_1084(result, other);
        return result;
    }

    /** The space where the function of "in the first" and "in the second" holds, cut into boxes on the shapes' edges. */
    public static class_265 method_1072(class_265 first, class_265 second, class_247 function) {
        java.util.TreeSet<Double> xs = new java.util.TreeSet<>(), ys = new java.util.TreeSet<>(), zs = new java.util.TreeSet<>();
        for (class_265 shape : new class_265[] {first, second}) {
            for (class_238 b : shape.method_1090()) {
                xs.add(b.field_1323); xs.add(b.field_1320);
                ys.add(b.field_1322); ys.add(b.field_1325);
                zs.add(b.field_1321); zs.add(b.field_1324);
            }
        }
        Double[] x = xs.toArray(new Double[0]), y = ys.toArray(new Double[0]), z = zs.toArray(new Double[0]);
        java.util.List<class_238> cells = new java.util.ArrayList<>();
        for (int i = 0; i + 1 < x.length; i++) for (int j = 0; j + 1 < y.length; j++) for (int k = 0; k + 1 < z.length; k++) {
            double cx = (x[i] + x[i + 1]) / 2, cy = (y[j] + y[j + 1]) / 2, cz = (z[k] + z[k + 1]) / 2;
            if (function.apply(contains(first, cx, cy, cz), contains(second, cx, cy, cz))) {
                cells.add(new class_238(x[i], y[j], z[k], x[i + 1], y[j + 1], z[k + 1]));
            }
        }
        return new class_265(cells);
    }

    private static boolean contains(class_265 shape, double x, double y, double z) {
        return shape.method_1090().stream().anyMatch(b -> b.method_1008(x, y, z));
    }
}
