// Stand-in for Fabric API's WorldRenderContext: only the members this mod calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_9779;

public interface WorldRenderContext {
    class_4587 matrixStack();

    class_4597 consumers();

    class_4184 camera();

    class_9779 tickCounter();

    // Added for the Entralink NPC hover and world display boards.
    /** The view frustum, or null when culling is off. */
    default net.minecraft.class_4604 frustum() {
        return null;
    }

    /** The camera's view matrix (identity in the host's frame). */
    default org.joml.Matrix4f positionMatrix() {
        return new org.joml.Matrix4f();
    }

    /** The projection matrix (identity in the host's frame). */
    default org.joml.Matrix4f projectionMatrix() {
        return new org.joml.Matrix4f();
    }

    // Added for the Ultra portals: the world drawn and the block an outline is drawn around.
    /** The world being drawn: the client's. */
    default net.minecraft.class_638 world() {
        return net.minecraft.class_310.method_1551().field_1687;
    }

    interface BlockOutlineContext {
        net.minecraft.class_2680 blockState();

        net.minecraft.class_2338 blockPos();
    }
}
