/*
 * Owns a separate lightmap for portal scenes, created lazily on the render thread inside a scene
 * scope, refreshed from a source lightmap, and released on close.
 */
package com.dorsalio.deltaclient.ultraportal;

import com.mojang.blaze3d.systems.RenderSystem;
import com.dorsalio.deltaclient.mixin.PortalLightTextureAccessor;

import net.minecraft.class_310;
import net.minecraft.class_757;
import net.minecraft.class_765;

public final class PortalLightTexture implements AutoCloseable {
    private class_765 texture;

    public class_765 get(class_757 renderer) {
        RenderSystem.assertOnRenderThread();
        if (!PortalSceneContext.isActive()) throw new IllegalStateException("Portal lightmap requires a world scope");
        if (texture == null) {
            texture = new class_765(renderer, class_310.method_1551());
        }
        return texture;
    }

    /**
     * Expects get to have created the texture already; copies the source's flicker value and marks
     * the copy dirty before method_3313 runs with delta.
     */
    public void update(class_765 source, float delta) {
        PortalLightTextureAccessor target = (PortalLightTextureAccessor) texture;
        target.delta$portalFlicker(((PortalLightTextureAccessor) source).delta$portalFlicker());
        target.delta$portalDirty(true);
        texture.method_3313(delta);
    }

    @Override public void close() {
        if (texture == null) return;
        // Passes the texture's location to method_4615, then clears the field so a later get
        // builds a new one.
        class_310.method_1551().method_1531().method_4615(((PortalLightTextureAccessor) texture).delta$portalLocation());
        texture = null;
    }
}
