/*
 * Clips minimap elements drawn over the map to the minimap's view rectangle. Before rendering, it
 * maps the half-view extents through the current pose matrix into screen space, enables a scissor
 * on that box and records it with MinimapClip. After rendering, it flushes pending draws, ends the
 * MinimapClip region and disables the scissor. A unique flag pairs the two hooks so each begin
 * gets exactly one end.
 */
package com.dorsalio.deltaclient.mixin.xaero;

import com.dorsalio.deltaclient.xaeromap.MinimapClip;

import net.minecraft.class_332;
import net.minecraft.class_4597;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.hud.minimap.element.render.MinimapElementRenderInfo;

@Pseudo
@Mixin(targets = "xaero/hud/minimap/element/render/over/MinimapElementOverMapRendererHandler")
public abstract class MinimapElementOverMapRendererHandlerMixin {

    @Shadow
    private int halfViewW;

    @Shadow
    private int halfViewH;

    /**
     * This flag is true only between a successful setup in beforeRender and the cleanup in
     * afterRender. It stops a second scissor from being pushed if beforeRender runs again before
     * afterRender.
     */
    @Unique
    private boolean deltaclient$scissorActive;

    @Inject(method = "beforeRender(Lnet/minecraft/class_332;Lxaero/hud/minimap/element/render/MinimapElementRenderInfo;Lnet/minecraft/class_4597$class_4598;)V",
            at = @At("HEAD"),
            require = 0)
    private void deltaclient$clipToMinimap(class_332 graphics, MinimapElementRenderInfo info,
                                           class_4597.class_4598 bufferSource, CallbackInfo ci) {
        // Zero or negative half extents leave no area to clip to, so nothing is set up and
        // afterRender will return early.
        if (deltaclient$scissorActive || halfViewW <= 0 || halfViewH <= 0) {
            return;
        }
        Matrix4f pose = graphics.method_51448().method_23760().method_23761();
        // The corners are centred on the pose origin, spanning -half to +half on each axis before
        // the transform.
        Vector3f topLeft = pose.transformPosition(new Vector3f(-halfViewW, -halfViewH, 0.0F));
        Vector3f bottomRight = pose.transformPosition(new Vector3f(halfViewW, halfViewH, 0.0F));
        // Rounding outward keeps partly covered pixels inside the box; for example, corners at x
        // 10.4 and 89.6 give minX 10 and maxX 90. Taking min and max handles a pose that flips an
        // axis.
        int minX = (int) Math.floor(Math.min(topLeft.x, bottomRight.x));
        int minY = (int) Math.floor(Math.min(topLeft.y, bottomRight.y));
        int maxX = (int) Math.ceil(Math.max(topLeft.x, bottomRight.x));
        int maxY = (int) Math.ceil(Math.max(topLeft.y, bottomRight.y));
        // A transform that collapses the box to zero width or height would give an empty scissor,
        // so it is skipped and the flag stays false.
        if (maxX <= minX || maxY <= minY) {
            return;
        }
        graphics.method_44379(minX, minY, maxX, maxY);
        MinimapClip.begin(minX, minY, maxX, maxY);
        deltaclient$scissorActive = true;
    }

    @Inject(method = "afterRender(Lnet/minecraft/class_332;Lxaero/hud/minimap/element/render/MinimapElementRenderInfo;Lnet/minecraft/class_4597$class_4598;)V",
            at = @At("HEAD"),
            require = 0)
    private void deltaclient$endClip(class_332 graphics, MinimapElementRenderInfo info,
                                     class_4597.class_4598 bufferSource, CallbackInfo ci) {
        if (!deltaclient$scissorActive) {
            return;
        }
        // Flush buffered elements while the scissor is still active.
        bufferSource.method_22993();
        MinimapClip.end();
        // The scissor is disabled only after MinimapClip.end, the reverse of the setup order in
        // beforeRender.
        graphics.method_44380();
        deltaclient$scissorActive = false;
    }
}
