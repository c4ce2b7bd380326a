/*
 * Keeps one saved cursor position in static fields so it can be put back later: save() records two
 * coordinates from field_1729 and opens a five-second window, and restore() applies them once
 * through GLFW if still inside that window.
 */
package com.dorsalio.deltaclient.gui.inventory;

import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

public final class InventoryCursorPosition {
    private static final long EXPIRY_NANOS = 5_000_000_000L;

    private static Double x;
    private static Double y;
    private static long expiresAt;

    private InventoryCursorPosition() {
    }

    public static void save() {
        class_310 minecraft = class_310.method_1551();
        x = minecraft.field_1729.method_1603();
        y = minecraft.field_1729.method_1604();
        expiresAt = System.nanoTime() + EXPIRY_NANOS;
    }

    public static void restore() {
        if (x == null || y == null) {
            return;
        }

        double restoredX = x;
        double restoredY = y;
        // Clearing before the expiry check makes each save usable at most once, even when it has
        // already expired.
        x = null;
        y = null;

        // A saved position is only restored shortly after it was taken.
        if (System.nanoTime() > expiresAt) {
            return;
        }

        class_310 minecraft = class_310.method_1551();
        GLFW.glfwSetCursorPos(minecraft.method_22683().method_4490(), restoredX, restoredY);
    }
}
