/*
 * Hooks the shoulder-Pokémon renderer in three places. A head injection on the render overload
 * without a trailing boolean can cancel the draw for a player, based on
 * VrShoulderPokemonRenderer.suppressNative. In the overload that takes a shoulder boolean, each
 * FloatingState construction is replaced by a lookup in one of two per-shoulder maps. Each
 * updatePartialTicks call is also routed to VrShoulderPokemonRenderer.advanceAnimation. The maps
 * are instance fields of the renderer, so a player's state is carried from one frame to the next.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.render.layer.PokemonOnShoulderRenderer;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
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

    /**
     * When suppressNative returns true, none of the original method body runs for this player;
     * when it returns false, nothing is changed.
     */
    @Inject(method = "render(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1657;FFFFFF)V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$localVrShoulders(class_4587 matrices, class_4597 buffers, int light, class_1657 player, float limbSwing, float limbAmount, float partialTicks, float age, float headYaw, float headPitch, CallbackInfo ci) {
        if (VrShoulderPokemonRenderer.suppressNative(player)) {
            ci.cancel();
        }
    }

    /**
     * The original updatePartialTicks call no longer happens here. advanceAnimation receives the
     * same state and delta and decides how the state moves forward.
     */
    @Redirect(method = "render(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1657;FFFFFFZ)V", at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/client/render/models/blockbench/FloatingState;updatePartialTicks(F)V"))
    private void deltaclient$stereoShoulderClock(FloatingState state, float delta) {
        VrShoulderPokemonRenderer.advanceAnimation(state, delta);
    }

    /**
     * Keyed by player UUID and held weakly, so a player's states go once that player is gone.
     */
    @Unique private final Map<UUID, FloatingState> deltaclient$leftStates = new WeakHashMap<>();
    /**
     * A separate map per shoulder lets a player with Pokémon on both shoulders keep two
     * independent states.
     */
    @Unique private final Map<UUID, FloatingState> deltaclient$rightStates = new WeakHashMap<>();

    // Reuses one state per player and shoulder instead of creating a fresh one every frame
    @Redirect(method = "render(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1657;FFFFFFZ)V", at = @At(value = "NEW", target = "Lcom/cobblemon/mod/common/client/render/models/blockbench/FloatingState;"))
    private FloatingState deltaclient$persistentShoulderState(
        class_4587 matrixStack,
        class_4597 buffer,
        int packedLight,
        class_1657 livingEntity,
        float limbSwing,
        float limbSwingAmount,
        float partialTicks,
        float ageInTicks,
        float netHeadYaw,
        float headPitch,
        boolean pLeftShoulder
    ) {
        // pLeftShoulder is the target overload's trailing boolean, captured with the other
        // arguments; true picks the left map.
        Map<UUID, FloatingState> states = pLeftShoulder ? deltaclient$leftStates : deltaclient$rightStates;
        // computeIfAbsent creates a state only on a player's first draw on that shoulder. For
        // example, two frames for one player on the right shoulder both get back the same
        // instance.
        return states.computeIfAbsent(livingEntity.method_5667(), uuid -> new FloatingState());
    }
}
