// Stand-in for Minecraft's class_2350 (a direction): only the members this mod calls.
package net.minecraft;

public enum class_2350 {
    field_11033("down"), field_11036("up"), field_11043("north"), field_11035("south"), field_11039("west"), field_11034("east");

    public static final class_2350 DOWN = field_11033;
    public static final class_2350 UP = field_11036;
    public static final class_2350 NORTH = field_11043;
    public static final class_2350 SOUTH = field_11035;
    public static final class_2350 WEST = field_11039;
    public static final class_2350 EAST = field_11034;

    private final String name;

    class_2350(String name) {
        this.name = name;
    }

    /** The horizontal direction a yaw looks in. */
    public static class_2350 method_10150(double yaw) {
        int index = (int) Math.floor(yaw / 90.0 + 0.5) & 3;
        return new class_2350[] {SOUTH, WEST, NORTH, EAST}[index];
    }

    /** The yaw of a horizontal direction. */
    public float method_10144() {
        return switch (this) {
            case field_11035 -> 0f; case field_11039 -> 90f; case field_11043 -> 180f; case field_11034 -> 270f; default -> 0f;
        };
    }

    public class_2351 method_10166() {
        return this == DOWN || this == UP ? class_2351.Y : this == NORTH || this == SOUTH ? class_2351.Z : class_2351.X;
    }

    public class_2350 method_10153() {
        return values()[ordinal() ^ 1];
    }

    /** The next horizontal direction clockwise (seen from above). */
    public class_2350 method_10170() {
        return switch (this) {
            case field_11043 -> EAST; case field_11034 -> SOUTH; case field_11035 -> WEST; case field_11039 -> NORTH; default -> this;
        };
    }

    /** The next horizontal direction counter-clockwise. */
    public class_2350 method_10160() {
        return method_10170().method_10153();
    }

    public int method_10148() {
        return this == EAST ? 1 : this == WEST ? -1 : 0;
    }

    public int method_10164() {
        return this == UP ? 1 : this == DOWN ? -1 : 0;
    }

    public int method_10165() {
        return this == SOUTH ? 1 : this == NORTH ? -1 : 0;
    }

    /** An axis. */
    public enum class_2351 {
        field_11048, field_11052, field_11051;

        public static final class_2351 X = field_11048;
        public static final class_2351 Y = field_11052;
        public static final class_2351 Z = field_11051;

        /** Whether the axis lies flat (X or Z). */
        public boolean method_10179() {
            return this != Y;
        }
    }

    /** Horizontal or vertical directions. */
    public enum class_2353 implements Iterable<class_2350> {
        field_11062(NORTH, EAST, SOUTH, WEST), field_11064(UP, DOWN);

        private final java.util.List<class_2350> directions;

        class_2353(class_2350... directions) {
            this.directions = java.util.List.of(directions);
        }

        @Override
        public java.util.Iterator<class_2350> iterator() {
            return directions.iterator();
        }

        public boolean test(class_2350 direction) {
            return directions.contains(direction);
        }

        /** One of the directions, drawn at random. */
        public class_2350 method_10183(class_5819 random) {
            return directions.get(random.method_43048(directions.size()));
        }

        /** The directions, as a stream. */
        public java.util.stream.Stream<class_2350> method_29716() {
            return directions.stream();
        }
    }

    /** The direction by its name, or null. */
    public static class_2350 method_10168(String name) {
        for (class_2350 d : values()) if (d.method_15434().equals(name)) return d;
        return null;
    }

    public String method_15434() {
        return name;
    }

    /** The unit step this direction points along. */
    public class_2382 method_10163() {
        switch (this) {
            case field_11033: return new class_2382(0, -1, 0);
            case field_11036: return new class_2382(0, 1, 0);
            case field_11043: return new class_2382(0, 0, -1);
            case field_11035: return new class_2382(0, 0, 1);
            case field_11039: return new class_2382(-1, 0, 0);
            default: return new class_2382(1, 0, 0);
        }
    }

    /** The direction of a 3D data value (its index: down, up, north, south, west, east). */
    public static class_2350 method_10143(int index) {
        return values()[Math.abs(index % values().length)];
    }

    /** The 3D data value of the direction (its index). */
    public int method_10146() {
        return ordinal();
    }

    /** The direction nearest to the vector. */
    public static class_2350 method_10142(double x, double y, double z) {
        class_2350 nearest = field_11043;
        double best = Double.NEGATIVE_INFINITY;
        for (class_2350 direction : values()) {
            double dot = x * direction.method_10148() + y * direction.method_10164() + z * direction.method_10165();
            if (dot > best) {
                best = dot;
                nearest = direction;
            }
        }
        return nearest;
    }

    // Added for CaveOreModels: which way along its axis a direction points.
    public class_2352 method_10171() {
        return this == UP || this == SOUTH || this == EAST ? class_2352.field_11056 : class_2352.field_11060;
    }

    /** An axis direction. */
    public enum class_2352 {
        field_11056, field_11060
    }
}
