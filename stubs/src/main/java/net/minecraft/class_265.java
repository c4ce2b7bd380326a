// Stand-in for Minecraft's class_265 (a block's shape): only the members this mod calls.
package net.minecraft;

public final class class_265 {
    private final boolean empty;
    private final java.util.List<class_238> boxes;

    class_265(boolean empty) {
        this(empty ? java.util.List.of() : java.util.List.of(new class_238(0, 0, 0, 1, 1, 1)));
    }

    /** A shape made of the boxes. */
    class_265(java.util.List<class_238> boxes) {
        this.boxes = java.util.List.copyOf(boxes);
        this.empty = boxes.isEmpty();
    }

    public boolean method_1110() {
        return empty;
    }

    /** The boxes the shape is made of. */
    public java.util.List<class_238> method_1090() {
        return boxes;
    }

    /** The box around the whole shape. */
    public class_238 method_1107() {
        if (empty) throw new UnsupportedOperationException("No bounds for empty shape.");
        double x1 = Double.MAX_VALUE, y1 = Double.MAX_VALUE, z1 = Double.MAX_VALUE, x2 = -Double.MAX_VALUE, y2 = -Double.MAX_VALUE, z2 = -Double.MAX_VALUE;
        for (class_238 b : boxes) {
            x1 = Math.min(x1, b.field_1323); y1 = Math.min(y1, b.field_1322); z1 = Math.min(z1, b.field_1321);
            x2 = Math.max(x2, b.field_1320); y2 = Math.max(y2, b.field_1325); z2 = Math.max(z2, b.field_1324);
        }
        return new class_238(x1, y1, z1, x2, y2, z2);
    }

    /** The shape moved by the offsets. */
    public class_265 method_1096(double dx, double dy, double dz) {
        return new class_265(boxes.stream().map(b -> b.method_989(dx, dy, dz)).toList());
    }

    /** Where the line from start to end first enters the shape placed at the position, or null. */
    public class_3965 method_1092(class_243 start, class_243 end, class_2338 pos) {
        class_3965 nearest = null;
        double best = Double.MAX_VALUE;
        for (class_238 local : boxes) {
            class_238 b = local.method_996(pos);
            double[] from = {start.field_1352, start.field_1351, start.field_1350};
            double[] delta = {end.field_1352 - start.field_1352, end.field_1351 - start.field_1351, end.field_1350 - start.field_1350};
            double[] min = {b.field_1323, b.field_1322, b.field_1321};
            double[] max = {b.field_1320, b.field_1325, b.field_1324};
            double enter = 0, exit = 1;
            int axis = -1;
            boolean hit = true;
            for (int i = 0; i < 3 && hit; i++) {
                if (delta[i] == 0) {
                    hit = from[i] >= min[i] && from[i] <= max[i];
                    continue;
                }
                double t1 = (min[i] - from[i]) / delta[i], t2 = (max[i] - from[i]) / delta[i];
                double near = Math.min(t1, t2), far = Math.max(t1, t2);
                if (near > enter) {
                    enter = near;
                    axis = i;
                }
                exit = Math.min(exit, far);
                hit = enter <= exit;
            }
            if (!hit || enter >= best) continue;
            best = enter;
            class_2350 side = switch (axis) {
                case 0 -> delta[0] > 0 ? class_2350.field_11039 : class_2350.field_11034;
                case 1 -> delta[1] > 0 ? class_2350.field_11033 : class_2350.field_11036;
                case 2 -> delta[2] > 0 ? class_2350.field_11043 : class_2350.field_11035;
                default -> class_2350.field_11036;
            };
            class_243 at = new class_243(from[0] + delta[0] * enter, from[1] + delta[1] * enter, from[2] + delta[2] * enter);
            // When the start lies inside a box, no axis raises enter above 0, so axis stays -1 and
            // the hit is the start point, marked inside, on the up side. Minecraft's shape instead
            // reports a point 0.001 of the way along the line, on the side facing against the
            // line, and returns null when the line's squared length is below 1e-7. This stub does
            // neither.
            nearest = new class_3965(at, side, pos, axis < 0);
        }
        return nearest;
    }
}
