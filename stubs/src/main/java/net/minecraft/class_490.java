// Stand-in for Minecraft's class_490 (the inventory screen, which also poses entities in GUIs):
// only the members this mod calls.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_490 extends class_465 {
    /** The inventory screen of a player. */
    public class_490(class_1657 player) {
        super(new class_1703(null, 0) {
            @Override
            public class_1799 method_7601(class_1657 p, int index) {
                return class_1799.field_8037;
            }

            @Override
            public boolean method_7597(class_1657 p) {
                return true;
            }
        }, class_2561.method_43471("container.crafting"));
    }

    /** Draws an entity posed at whole-pixel x, y. */
    public static void method_48472(class_332 context, int x, int y, float size, Vector3f translation,
                                    Quaternionf rotation, Quaternionf cameraRotation, class_1309 entity) {
        method_48472(context, (float) x, (float) y, size, translation, rotation, cameraRotation, entity);
    }

    /** Draws an entity posed at x, y with the given size: recorded as an "entity" draw. */
    public static void method_48472(class_332 context, float x, float y, float size, Vector3f translation,
                                    Quaternionf rotation, Quaternionf cameraRotation, class_1309 entity) {
        context.record("entity", (int) x, (int) y, (int) x, (int) y, 0, entity.method_5477().getString());
    }

    /** Draws the inventory's background: the stand-in draws none. */
    @Override
    protected void method_2389(class_332 graphics, float partialTick, int mouseX, int mouseY) {
    }
}
