/*
 * Changes how Cobblemon's shoulder-Pokémon layer draws. A head hook can cancel the whole draw.
 * Three hooks in the per-shoulder overload, the one with the trailing boolean, replace its
 * FloatingState creation with a cached instance per player UUID and shoulder, send the state's
 * partial-tick update to VrShoulderPokemonRenderer, and multiply the base form scale by the
 * shoulder data's modifier. The cached state comes from the NEW redirect and is then advanced by
 * the updatePartialTicks redirect, so one state builds up time across frames instead of starting
 * fresh.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.render.layer.PokemonOnShoulderRenderer;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.dorsalio.deltaclient.settings.ClientSettings;
import com.dorsalio.deltaclient.vr.VrShoulderPokemonRenderer;

import java.util.WeakHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PokemonOnShoulderRenderer.class)
public class PokemonOnShoulderRendererMixin {

    // Skip the shoulder-pokemon draw entirely while the hide setting is on or the VR renderer
    // suppresses the native draw for this player.
    @Inject(method = "render(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1657;FFFFFF)V",
            at = @At("HEAD"),
            cancellable = true)
    private void deltaclient$shoulderVisibility(class_4587 matrixStack, class_4597 buffer,
                                                int packedLight, class_1657 livingEntityIn,
                                                float limbSwing, float limbSwingAmount, float partialTicks,
                                                float ageInTicks, float netHeadYaw, float headPitch,
                                                CallbackInfo ci) {
        // The setting is read on every render with false as its default, so an unset key leaves
        // shoulder Pokémon visible unless suppressNative returns true for this player.
        if (ClientSettings.INSTANCE.bool("hide_shoulder_pokemon", false)
                || VrShoulderPokemonRenderer.suppressNative(livingEntityIn)) {
            ci.cancel();
        }
    }

    // Let the VR shoulder renderer drive the float/bob clock instead of Cobblemon's per-draw update.
    @Redirect(method = "render(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1657;FFFFFFZ)V",
            at = @At(value = "INVOKE",
                    target = "Lcom/cobblemon/mod/common/client/render/models/blockbench/FloatingState;updatePartialTicks(F)V"))
    private void deltaclient$stereoShoulderClock(FloatingState state, float delta) {
        // The original updatePartialTicks call is replaced, not wrapped, so the state advances
        // only through whatever advanceAnimation does with delta.
        VrShoulderPokemonRenderer.advanceAnimation(state, delta);
    }

    // Apply the shoulder data's scale modifier to the base scale when it is a positive, finite value.
    @ModifyExpressionValue(method = "render(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1657;FFFFFFZ)V",
            at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/pokemon/FormData;getBaseScale()F", remap = false))
    private float deltaclient$shoulderScale(float baseScale,
                                            @Local PokemonOnShoulderRenderer.ShoulderData shoulderData) {
        float modifier = shoulderData.getScaleModifier();
        // Zero, negative, NaN and infinite modifiers fall back to the plain base scale. For
        // example, a modifier of 1.5 with a base scale of 0.8 gives 1.2, while -1 or NaN gives
        // 0.8.
        if (modifier <= 0.0f || !Float.isFinite(modifier)) {
            return baseScale;
        }
        return baseScale * modifier;
    }

    // One persistent FloatingState per player and shoulder instead of a fresh one on every render,
    // so each shoulder Pokémon keeps its own steady animation clock.
    @Unique
    private final Map<UUID, FloatingState> deltaclient$leftStates = new WeakHashMap<>();
    @Unique
    private final Map<UUID, FloatingState> deltaclient$rightStates = new WeakHashMap<>();

    /**
     * A redirect on the NEW receives the render method's own arguments, which is how pLeftShoulder
     * and the player become available to pick the cached state.
     */
    @Redirect(method = "render(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1657;FFFFFFZ)V",
            at = @At(value = "NEW", target = "Lcom/cobblemon/mod/common/client/render/models/blockbench/FloatingState;"))
    private FloatingState deltaclient$persistentShoulderState(class_4587 matrixStack, class_4597 buffer,
                                                              int packedLight, class_1657 livingEntity,
                                                              float limbSwing, float limbSwingAmount,
                                                              float partialTicks, float ageInTicks,
                                                              float netHeadYaw, float headPitch,
                                                              boolean pLeftShoulder) {
        Map<UUID, FloatingState> states =
                pLeftShoulder ? deltaclient$leftStates : deltaclient$rightStates;
        // computeIfAbsent creates a state on a player's first draw for that shoulder and returns
        // the same instance afterwards. Because the key is only the UUID, the earlier state is
        // reused even if a different Pokémon now sits on that shoulder.
        return states.computeIfAbsent(livingEntity.method_5667(), ignored -> new FloatingState());
    }
}
