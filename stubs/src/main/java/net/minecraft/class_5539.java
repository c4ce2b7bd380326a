// Stand-in for Minecraft's class_5539 (the height range of a world): only the members this mod calls.
package net.minecraft;

public interface class_5539 {
    int method_31607();

    int method_31600();

    // Added for the Ultra portal preview: a height range of its own, and its sections.
    /** The height range from the bottom, the height tall. */
    static class_5539 method_39034(int bottomY, int height) {
        return new class_5539() {
            public int method_31607() { return bottomY; }
            public int method_31600() { return bottomY + height; }
        };
    }

    /** The lowest section coordinate. */
    default int method_32891() {
        return method_31607() >> 4;
    }

    /** How many sections the range holds. */
    default int method_32890() {
        return (((method_31600() - 1) >> 4) + 1) - method_32891();
    }
}
