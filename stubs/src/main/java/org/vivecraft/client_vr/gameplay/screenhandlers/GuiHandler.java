// Stand-in for Vivecraft's GuiHandler (where the GUI plane floats in VR): only the members this mod calls.
package org.vivecraft.client_vr.gameplay.screenhandlers;

import net.minecraft.class_276;
import net.minecraft.class_437;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class GuiHandler {
    public static float GUI_SCALE = 1.0f;
    public static float GUI_SCALE_APPLIED = 1.0f;
    public static Vector3f GUI_POS_ROOM = null;
    public static Matrix4f GUI_ROTATION_ROOM = null;
    public static Vector3f GUI_RENDER_POS_ROOM = null;
    public static final Matrix4f GUI_RENDER_ROTATION_ROOM = new Matrix4f();
    public static final Vector3f GUI_OFFSET_LOCAL = new Vector3f();
    public static class_276 GUI_FRAMEBUFFER = null;
    // Set through the mod's accessor.
    private static double CONTROLLER_MOUSE_X = -1.0;
    private static double CONTROLLER_MOUSE_Y = -1.0;
    private static boolean CONTROLLER_MOUSE_VALID = false;

    private GuiHandler() {}

    /** Places the GUI plane for the new screen; without a headset there is no plane to place. */
    public static void onScreenChanged(class_437 previous, class_437 next, boolean unpressKeys) {
        if (next == null) {
            GUI_POS_ROOM = null;
            GUI_ROTATION_ROOM = null;
        }
    }
}
