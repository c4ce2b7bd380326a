// Stand-in for Minecraft's class_364 (a GUI element that takes input): only the members this mod
// calls.
package net.minecraft;

public interface class_364 {
    /** A mouse press; true when taken. */
    default boolean method_25402(double mouseX, double mouseY, int button) {
        return false;
    }

    /** A mouse wheel turn; true when taken. */
    default boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    /** A drag with a button held; true when taken. */
    default boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return false;
    }

    /** A mouse release; true when taken. */
    default boolean method_25406(double mouseX, double mouseY, int button) {
        return false;
    }

    void method_25365(boolean focused);

    boolean method_25370();

    /** A typed character; true when taken. */
    default boolean method_25400(char chr, int modifiers) {
        return false;
    }

    /** A key press; true when taken. */
    default boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return false;
    }
}
