/*
 * Mixes into the Cobblemon posable model so each model instance carries its own bone layout. It
 * also gives five paths a first chance to run elsewhere in the client: locator updates, rendering,
 * render-layer lookup, default-pose reset and animation application. Each HEAD injector cancels
 * only when its handler reports it took over, so a false or null answer always leaves the stock
 * body to run. Timing in AnimationStats is opened at the head of applyAnimations and is closed
 * once per call by whichever path ends that call.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.dorsalio.deltaclient.anim.AnimationDriver;
import com.dorsalio.deltaclient.anim.AnimationSettings;
import com.dorsalio.deltaclient.anim.AnimationStats;
import com.dorsalio.deltaclient.anim.BoneLayout;
import com.dorsalio.deltaclient.anim.BoneLayouts;
import com.dorsalio.deltaclient.render.pokemon.LayerRenderTypes;
import com.dorsalio.deltaclient.render.pokemon.PokemonItemBatch;
import com.dorsalio.deltaclient.render.pokemon.PokemonRenderPipeline;

import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks into {@link PosableModel}: stores the model's {@link BoneLayout},
 * routes locator updates and rendering through {@link PokemonRenderPipeline}
 * or {@link PokemonItemBatch}, serves render layers from
 * {@link LayerRenderTypes}, replaces the default-pose reset with
 * {@link BoneLayouts#fastReset} and dispatches animations through
 * {@link AnimationDriver}, bracketing them with {@link AnimationStats}.
 */
@Mixin(value = PosableModel.class, remap = false)
public class PosableModelMixin implements BoneLayouts.Holder {

    /**
     * Per model instance; null until something calls deltaclient$setLayout, since nothing in this
     * mixin fills it.
     */
    @Unique
    private BoneLayout deltaclient$layout;

    @Override
    public BoneLayout deltaclient$layout() {
        // May be null when no layout has been assigned to this model yet.
        return deltaclient$layout;
    }

    @Override
    public void deltaclient$setLayout(BoneLayout layout) {
        this.deltaclient$layout = layout;
    }

    /** Lets the render pipeline update the locators while it is active. */
    @Inject(method = "updateLocators(Lnet/minecraft/class_1297;Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableState;)V",
            at = @At("HEAD"), cancellable = true)
    private void deltaclient$paletteLocators(class_1297 entity, PosableState state, CallbackInfo ci) {
        // active() is checked first, so onUpdateLocators is consulted only while the pipeline
        // runs. A false return leaves the stock locator update to proceed.
        if (PokemonRenderPipeline.active()
                && PokemonRenderPipeline.onUpdateLocators((PosableModel) (Object) this, entity, state)) {
            ci.cancel();
        }
    }

    /**
     * Routes the render through the render pipeline while it is active, and
     * through {@link PokemonItemBatch} otherwise; falls back to the stock
     * render when neither handles it.
     */
    @Inject(method = "render(Lcom/cobblemon/mod/common/client/render/models/blockbench/repository/RenderContext;Lnet/minecraft/class_4587;Lnet/minecraft/class_4588;III)V",
            at = @At("HEAD"), cancellable = true)
    private void deltaclient$skinnedRender(RenderContext context, class_4587 matrixStack, class_4588 buffer,
            int packedLight, int packedOverlay, int color, CallbackInfo ci) {
        // The pipeline takes precedence over the item batch.
        if (PokemonRenderPipeline.active()
                && PokemonRenderPipeline
                .onRender((PosableModel) (Object) this, matrixStack, buffer, packedLight, packedOverlay, color)) {
            ci.cancel();
            // The early return after cancelling keeps PokemonItemBatch from also drawing the same
            // model.
            return;
        }
        // Reached when the pipeline is inactive or declined. Unlike the pipeline call, this one is
        // given the RenderContext, and a false result leaves the stock render to draw.
        if (PokemonItemBatch.render((PosableModel) (Object) this, context,
                matrixStack, packedLight, packedOverlay, color)) {
            ci.cancel();
        }
    }

    /** Serves render-type lookups from {@link LayerRenderTypes} when it has one. */
    @Inject(method = "getLayer(Lnet/minecraft/class_2960;ZZZ)Lnet/minecraft/class_1921;",
            at = @At("HEAD"), cancellable = true)
    private void deltaclient$memoisedLayer(class_2960 texture, boolean emissive, boolean translucent,
            boolean translucentCull, CallbackInfoReturnable<class_1921> cir) {
        // A null answer means nothing is memoised, so the stock getLayer builds the type. A
        // non-null answer short-circuits it, because setReturnValue also cancels.
        class_1921 memoised = LayerRenderTypes.get((PosableModel) (Object) this, texture, emissive,
                translucent, translucentCull);
        if (memoised != null) {
            cir.setReturnValue(memoised);
        }
    }

    /**
     * Replaces the stock per-bone default reset with
     * {@link BoneLayouts#fastReset}. Stock runs when the feature is off or
     * while a bone layout is being built.
     */
    @Inject(method = "setDefault()V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$fastReset(CallbackInfo ci) {
        PosableModel self = (PosableModel) (Object) this;
        // Counted before the enabled and building checks, so boneResets tallies every setDefault
        // call, even those left to the stock body. For example, a model with 12 default positions
        // adds 12 per call.
        AnimationStats.boneResets += self.getDefaultPositions().size();
        // Returning without cancelling lets the stock per-bone reset run.
        if (!AnimationSettings.enabled || BoneLayouts.building()) return;
        // Only a true result counts as a fast reset and cancels; false leaves the stock reset to
        // run after this injector.
        if (BoneLayouts.fastReset(self, self::setDefault)) {
            AnimationStats.fastResets++;
            ci.cancel();
        }
    }

    /**
     * Dispatches animations through {@link AnimationDriver} and starts the
     * animation timing, which ends either here or at the RETURN hook below.
     */
    @Inject(method = "applyAnimations(Lnet/minecraft/class_1297;Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableState;FFFFF)V",
            at = @At("HEAD"), cancellable = true)
    private void deltaclient$driveAnimations(class_1297 entity, PosableState state, float limbSwing,
            float limbSwingAmount, float ageInTicks, float headYaw, float headPitch, CallbackInfo ci) {
        // Opened before the driver call so the driver's own work falls inside the measured span.
        AnimationStats.beginUpdate();
        boolean handled;
        try {
            handled = AnimationDriver.apply((PosableModel) (Object) this, entity, state,
                    limbSwing, limbSwingAmount, ageInTicks, headYaw, headPitch);
        } catch (RuntimeException e) {
            // An exception skips both the cancel branch and the RETURN hook, because the method
            // never returns normally, so the timer is closed here before rethrowing.
            AnimationStats.endUpdate();
            throw e;
        }
        // When the driver declines, the stock body runs and the RETURN injector below closes the
        // timer instead.
        if (handled) {
            // RETURN ride-along won't fire on a cancelled injector return.
            AnimationStats.endUpdate();
            ci.cancel();
        }
    }

    /**
     * Closes the timer for calls the driver declined, so together with the two endUpdate calls
     * above, each normally ending applyAnimations call ends the timer once.
     */
    @Inject(method = "applyAnimations(Lnet/minecraft/class_1297;Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableState;FFFFF)V",
            at = @At("RETURN"))
    private void deltaclient$endAnimationStats(CallbackInfo ci) {
        AnimationStats.endUpdate();
    }
}
