// Stand-in for Minecraft's class_5721 (a vertical run of cells between an optional floor and an optional
// ceiling): only the members this mod calls.
package net.minecraft;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.function.Predicate;

public class class_5721 {
    private final OptionalInt floor;
    private final OptionalInt ceiling;

    class_5721(OptionalInt floor, OptionalInt ceiling) {
        this.floor = floor;
        this.ceiling = ceiling;
    }

    /** A column from its floor and ceiling; one with both is a class_5723. */
    public static class_5721 create(OptionalInt floor, OptionalInt ceiling) {
        return floor.isPresent() && ceiling.isPresent() ? new class_5723(floor.getAsInt(), ceiling.getAsInt()) : new class_5721(floor, ceiling);
    }

    /**
     * Scans up and down from the position while the cells pass the inside test, at most the search range; each
     * end is an edge where the cell it stopped at passes the edge test. Empty when the start is not inside.
     */
    public static Optional<class_5721> method_32982(class_1922 level, class_2338 pos, int searchRange, Predicate<class_2680> inside, Predicate<class_2680> edge) {
        if (!inside.test(level.method_8320(pos))) return Optional.empty();
        OptionalInt ceiling = scan(level, pos, searchRange, inside, edge, 1);
        OptionalInt floor = scan(level, pos, searchRange, inside, edge, -1);
        return Optional.of(create(floor, ceiling));
    }

    private static OptionalInt scan(class_1922 level, class_2338 pos, int searchRange, Predicate<class_2680> inside, Predicate<class_2680> edge, int step) {
        int y = pos.method_10264();
        for (int i = 1; i < searchRange && inside.test(level.method_8320(pos.method_33096(y))); i++) y += step;
        return edge.test(level.method_8320(pos.method_33096(y))) ? OptionalInt.of(y) : OptionalInt.empty();
    }

    public OptionalInt method_32985() {
        return ceiling;
    }

    public OptionalInt method_32987() {
        return floor;
    }

    /** The number of cells strictly between floor and ceiling, when both are there. */
    public OptionalInt method_33385() {
        return floor.isPresent() && ceiling.isPresent() ? OptionalInt.of(ceiling.getAsInt() - floor.getAsInt() - 1) : OptionalInt.empty();
    }

    /** This column with another floor. */
    public class_5721 method_32983(OptionalInt newFloor) {
        return create(newFloor, ceiling);
    }

    /** A column with both a floor and a ceiling. */
    public static final class class_5723 extends class_5721 {
        class_5723(int floor, int ceiling) {
            super(OptionalInt.of(floor), OptionalInt.of(ceiling));
        }

        public int method_32990() {
            return method_32985().getAsInt();
        }

        public int method_32991() {
            return method_32987().getAsInt();
        }

        public int method_32992() {
            return method_33385().getAsInt();
        }
    }
}
