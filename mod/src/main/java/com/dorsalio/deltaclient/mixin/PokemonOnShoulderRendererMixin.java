/*
 * Replaces the shared, per-renderer state of Cobblemon's shoulder Pokemon renderer with
 * per-player, per-side caches keyed by UUID, and adds hiding, level-of-detail and batched drawing.
 * The ten-argument render entry first prunes those caches and may cancel the whole layer.
 * Redirects inside the per-shoulder render then reuse parsed shoulder data, decide when a shoulder
 * must be reconfigured, hand out persistent floating states, and replay captured poses at low
 * detail. Within one shoulder render the texture is captured first, then the buffer claim decides
 * whether the body pass queues into ShoulderBatch and whether the layer pass is skipped.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.render.ModelLayer;
import com.cobblemon.mod.common.client.render.layer.PokemonOnShoulderRenderer;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.dorsalio.deltaclient.perf.PerfFlags;
import com.dorsalio.deltaclient.perf.PlayerLod;
import com.dorsalio.deltaclient.render.pokemon.NoopVertexConsumer;
import com.dorsalio.deltaclient.render.pokemon.ShoulderBatch;
import com.dorsalio.deltaclient.settings.ClientSettings;
import com.dorsalio.deltaclient.vr.VrShoulderPokemonRenderer;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_630;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PokemonOnShoulderRenderer.class)
public class PokemonOnShoulderRendererMixin {
    /**
     * Runs at the head of the layer entry point, before either shoulder is drawn.
     */
    @Inject(method = "render(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1657;FFFFFF)V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$shoulderVisibility(class_4587 matrices, class_4597 buffers, int light, class_1657 player, float limbSwing, float limbAmount, float partialTicks, float age, float headYaw, float headPitch, CallbackInfo ci) {
        // Pruning runs before the visibility checks, so caches keep being trimmed while shoulders
        // are hidden.
        deltaclient$pruneAbsentPlayers(player);
        // Either the client setting or the VR renderer's native suppression cancels the layer for
        // this player, so neither shoulder is drawn.
        if (ClientSettings.INSTANCE.bool("hide_shoulder_pokemon", false)
                || VrShoulderPokemonRenderer.suppressNative(player)) {
            ci.cancel();
            return;
        }
        // Player LOD may hide the shoulder Pokemon of this player.
        if (PerfFlags.lodHideShouldersAtLow
                && PlayerLod.hideLayer(player, PerfFlags.LOD_SHOULDERS, PerfFlags.lodShoulderMedium)) {
            // Cancelled only when the LOD option is on and PlayerLod says to hide the shoulder
            // layer for this player.
            ci.cancel();
        }
    }

    /** World time at which stale per-player render caches were last pruned. */
    @Unique
    private long deltaclient$lastPrune = Long.MIN_VALUE;

    /**
     * Evict cache entries for players no longer present in the viewer's world.
     * Bounds every map to the live-player count instead of every player ever
     * seen; rate-limited to every 200 ticks of world time so the scan stays off
     * the per-frame path.
     */
    @Unique
    private void deltaclient$pruneAbsentPlayers(class_1657 viewer) {
        // The viewer's own level is the reference, so players in other levels count as absent.
        class_1937 level = viewer.method_37908();
        long now = level.method_8510();
        // Skips only while less than 200 ticks have passed since the last prune. If world time
        // went backwards, now is below lastPrune and the prune runs at once. With a last prune at
        // 1000, a now of 1150 skips, while 1200 or 500 prunes.
        if (deltaclient$lastPrune != Long.MIN_VALUE
                && now >= deltaclient$lastPrune && now - deltaclient$lastPrune < 200) return;
        // Stamped before scanning, so the next 200 ticks skip even if every map was empty.
        deltaclient$lastPrune = now;
        // All eight per-player maps are listed here; a new map keyed by player UUID must be added
        // or it grows without bound.
        for (Map<UUID, ?> map : List.of(
                deltaclient$leftData, deltaclient$rightData,
                deltaclient$leftConfigured, deltaclient$rightConfigured,
                deltaclient$leftStates, deltaclient$rightStates,
                deltaclient$leftPoses, deltaclient$rightPoses)) {
            // A key is kept only while a lookup by that UUID in the level still finds something.
            if (!map.isEmpty()) map.keySet().removeIf(uuid -> level.method_18470(uuid) == null);
        }
    }

    /**
     * Every floating-state tick in the shoulder render goes through the VR renderer instead of the
     * state's own update.
     */
    @Redirect(
            method = "render(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1657;FFFFFFZ)V",
            at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/client/render/models/blockbench/FloatingState;updatePartialTicks(F)V")
    )
    private void deltaclient$stereoShoulderClock(FloatingState state, float delta) {
        // Receives the state that render obtained, which the other redirects make the persistent
        // per-player, per-side object.
        VrShoulderPokemonRenderer.advanceAnimation(state, delta);
    }

    /**
     * Adjusts the species base scale read while posing the shoulder model.
     */
    @ModifyExpressionValue(
            method = "render(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1657;FFFFFFZ)V",
            at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/pokemon/FormData;getBaseScale()F", remap = false)
    )
    private float deltaclient$shoulderScale(float baseScale, @Local PokemonOnShoulderRenderer.ShoulderData shoulderData) {
        // Taken from the shoulder data that render holds at this point, the one returned by the
        // cache redirect below.
        float modifier = shoulderData.getScaleModifier();
        // Only a positive, finite modifier applies. Base 1.2 with modifier 0.5 gives 0.6, while 0,
        // a negative value, NaN or infinity leave 1.2 as is.
        return modifier > 0.0f && Float.isFinite(modifier) ? baseScale * modifier : baseScale;
    }

    /**
     * Each value is a two-slot array: the tag last parsed for that player, then the ShoulderData
     * parsed from it.
     */
    @Unique
    private final Map<UUID, Object[]> deltaclient$leftData = new HashMap<>();
    @Unique
    private final Map<UUID, Object[]> deltaclient$rightData = new HashMap<>();

    @Redirect(
            method = "render(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1657;FFFFFFZ)V",
            at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/client/render/layer/PokemonOnShoulderRenderer;shoulderDataFrom(Lnet/minecraft/class_2487;)Lcom/cobblemon/mod/common/client/render/layer/PokemonOnShoulderRenderer$ShoulderData;")
    )
    private PokemonOnShoulderRenderer.ShoulderData deltaclient$cachedShoulderData(class_2487 tag,
            class_4587 matrixStack,
            class_4597 buffer,
            int packedLight,
            class_1657 player,
            float limbSwing,
            float limbSwingAmount,
            float partialTicks,
            float ageInTicks,
            float netHeadYaw,
            float headPitch,
            boolean pLeftShoulder) {
        // With the cache flag off, every frame parses the tag again.
        if (!PerfFlags.SHOULDER_DATA_CACHE.enabled) return PokemonOnShoulderRenderer.shoulderDataFrom(tag);
        Map<UUID, Object[]> cache = pLeftShoulder ? deltaclient$leftData : deltaclient$rightData;
        Object[] entry = cache.get(player.method_5667());
        // Identity is checked first as the cheap case. An equal tag in a new object also hits, so
        // the stored tag may be an older instance.
        if (entry != null && (entry[0] == tag || tag.equals(entry[0]))) {
            return (PokemonOnShoulderRenderer.ShoulderData) entry[1];
        }

        PokemonOnShoulderRenderer.ShoulderData data = PokemonOnShoulderRenderer.shoulderDataFrom(tag);
        // The entry is replaced whenever the tag changes, so each player and side holds at most
        // one parsed result.
        cache.put(player.method_5667(), new Object[]{tag, data});
        return data;
    }

    /**
     * The data each player's shoulder was last configured with, kept apart from the renderer's
     * single lastRendered value.
     */
    @Unique
    private final Map<UUID, PokemonOnShoulderRenderer.ShoulderData> deltaclient$leftConfigured = new HashMap<>();
    @Unique
    private final Map<UUID, PokemonOnShoulderRenderer.ShoulderData> deltaclient$rightConfigured = new HashMap<>();

    /**
     * Makes the match check per player + side: a shoulder is reconfigured only
     * when the data for that player and side changes.
     */
    @Redirect(
            method = "render(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1657;FFFFFFZ)V",
            at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/client/render/layer/PokemonOnShoulderRenderer$ShoulderData;matches(Lcom/cobblemon/mod/common/client/render/layer/PokemonOnShoulderRenderer$ShoulderData;)Z", remap = false)
    )
    private boolean deltaclient$matchesForPlayer(PokemonOnShoulderRenderer.ShoulderData data,
            PokemonOnShoulderRenderer.ShoulderData lastRendered,
            class_4587 matrixStack,
            class_4597 buffer,
            int packedLight,
            class_1657 player,
            float limbSwing,
            float limbSwingAmount,
            float partialTicks,
            float ageInTicks,
            float netHeadYaw,
            float headPitch,
            boolean pLeftShoulder) {
        // With the flag off, the comparison falls back to the renderer's shared last-rendered
        // data.
        if (!PerfFlags.SHOULDER_RECONFIGURE_ON_CHANGE.enabled) return data.matches(lastRendered);
        Map<UUID, PokemonOnShoulderRenderer.ShoulderData> configured = pLeftShoulder ? deltaclient$leftConfigured : deltaclient$rightConfigured;
        PokemonOnShoulderRenderer.ShoulderData previous = configured.get(player.method_5667());
        // Reports a match for the same object or matching data. A player with no entry yet never
        // matches.
        if (previous == data || (previous != null && data.matches(previous))) return true;

        // Stored before returning false, so the next frame with the same data matches and
        // reconfigures nothing.
        configured.put(player.method_5667(), data);
        return false;
    }

    /** Read the per-player floating state instead of the shared renderer field. */
    @Redirect(
            method = "render(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1657;FFFFFFZ)V",
            at = @At(value = "FIELD", target = "Lcom/cobblemon/mod/common/client/render/layer/PokemonOnShoulderRenderer;leftState:Lcom/cobblemon/mod/common/client/render/models/blockbench/FloatingState;", opcode = Opcodes.GETFIELD, remap = false)
    )
    private FloatingState deltaclient$leftStateForPlayer(PokemonOnShoulderRenderer self, class_4587 matrixStack, class_4597 buffer, int packedLight, class_1657 player, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, boolean pLeftShoulder) {
        // Uses the same map as the FloatingState construction redirect, so the field read and the
        // constructed state are one object per player.
        return deltaclient$leftStates.computeIfAbsent(player.method_5667(), uuid -> new FloatingState());
    }

    @Redirect(
            method = "render(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1657;FFFFFFZ)V",
            at = @At(value = "FIELD", target = "Lcom/cobblemon/mod/common/client/render/layer/PokemonOnShoulderRenderer;rightState:Lcom/cobblemon/mod/common/client/render/models/blockbench/FloatingState;", opcode = Opcodes.GETFIELD, remap = false)
    )
    private FloatingState deltaclient$rightStateForPlayer(PokemonOnShoulderRenderer self, class_4587 matrixStack, class_4597 buffer, int packedLight, class_1657 player, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, boolean pLeftShoulder) {
        // The right-side counterpart, sharing its map with the constructor redirect.
        return deltaclient$rightStates.computeIfAbsent(player.method_5667(), uuid -> new FloatingState());
    }

    /**
     * One pose snapshot per player and side, used only at low LOD.
     */
    @Unique
    private final Map<UUID, ShoulderPoseSnapshot> deltaclient$leftPoses = new HashMap<>();
    @Unique
    private final Map<UUID, ShoulderPoseSnapshot> deltaclient$rightPoses = new HashMap<>();

    /** At low LOD the shoulder is fully animated once every this many frames;
     * the captured pose is replayed on the frames in between. */
    @Unique
    private static final int LOD_SHOULDER_FRAME_STEP = 4;

    @Redirect(
            method = "render(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1657;FFFFFFZ)V",
            at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableModel;applyAnimations(Lnet/minecraft/class_1297;Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableState;FFFFF)V")
    )
    private void deltaclient$lodShoulderAnimation(PosableModel model, class_1297 entity, PosableState state,
            float limbSwing, float limbSwingAmount, float ageInTicks, float headYaw, float headPitch,
            class_4587 matrixStack, class_4597 buffer, int packedLight, class_1657 player,
            float extra1, float extra2, float extra3, float extra4, float extra5, float extra6,
            boolean pLeftShoulder) {
        // Any tier other than LOW, or the LOD flag being off, animates as normal on every frame
        // and leaves the snapshot untouched.
        if (!PerfFlags.LOD_SHOULDERS.enabled || PlayerLod.tier(player) != PlayerLod.Tier.LOW) {
            model.applyAnimations(entity, state, limbSwing, limbSwingAmount, ageInTicks, headYaw, headPitch);
            return;
        }
        Map<UUID, ShoulderPoseSnapshot> poses = pLeftShoulder ? deltaclient$leftPoses : deltaclient$rightPoses;
        // A new snapshot has no model, so its first restore fails and the frame is animated and
        // captured.
        ShoulderPoseSnapshot snapshot = poses.computeIfAbsent(player.method_5667(), uuid -> new ShoulderPoseSnapshot());
        // With a step of 4, a capture sets frames to 0. The next three calls raise it to 1, 2 and
        // 3 and replay the pose, and the fourth reaches 4, so one frame in four is fully animated.
        if (snapshot.restore(model, LOD_SHOULDER_FRAME_STEP)) return;
        model.applyAnimations(entity, state, limbSwing, limbSwingAmount, ageInTicks, headYaw, headPitch);
        // Capturing right after animating keeps the snapshot in step with the model's freshly
        // posed parts.
        snapshot.capture(model);
    }

    /** Flat per-shoulder pose capture. {@code model} doubles as the
     * identity key, so a pose is never restored onto a different model. */
    @Unique
    private static final class ShoulderPoseSnapshot {
        /**
         * Compared by reference with the model being posed, never with equals.
         */
        private PosableModel model;
        /**
         * Nine floats per part, stored in iteration order of the relevant parts; empty until the
         * first capture.
         */
        private float[] data = new float[0];
        private boolean[] visible = new boolean[0];
        /**
         * Counts frames replayed since the last capture; restore compares it against the step.
         */
        private int frames;

        void capture(PosableModel posed) {
            // Restore walks the same collection, so its iteration order must match between capture
            // and restore for the values to land on the right parts.
            Collection<class_630> parts = posed.getRelevantPartsByName().values();
            // Arrays are reallocated only when the model or its part count changes; otherwise they
            // are overwritten in place.
            if (model != posed || data.length != parts.size() * 9) {
                data = new float[parts.size() * 9];
                visible = new boolean[parts.size()];
            }
            model = posed;
            int i = 0;
            for (class_630 part : parts) {
                int o = i * 9;
                data[o] = part.field_3657;
                data[o + 1] = part.field_3656;
                data[o + 2] = part.field_3655;
                data[o + 3] = part.field_3654;
                data[o + 4] = part.field_3675;
                data[o + 5] = part.field_3674;
                data[o + 6] = part.field_37938;
                data[o + 7] = part.field_37939;
                data[o + 8] = part.field_37940;
                // The visibility flag is kept in a separate array at the part's index.
                visible[i++] = part.field_3665;
            }
            // Resetting the counter starts a new replay run after each full animation.
            frames = 0;
        }

        boolean restore(PosableModel target, int step) {
            // A different model, or none captured yet, is never restored onto, so the caller
            // animates instead.
            if (model != target) return false;
            Collection<class_630> parts = target.getRelevantPartsByName().values();
            // A changed part count means the stored layout no longer fits, so nothing is copied.
            if (parts.size() * 9 != data.length) return false;
            if (++frames >= step) return false; // time for a fully animated frame
            int i = 0;
            for (class_630 part : parts) {
                int o = i * 9;
                part.field_3657 = data[o];
                part.field_3656 = data[o + 1];
                part.field_3655 = data[o + 2];
                part.field_3654 = data[o + 3];
                part.field_3675 = data[o + 4];
                part.field_3674 = data[o + 5];
                part.field_37938 = data[o + 6];
                part.field_37939 = data[o + 7];
                part.field_37940 = data[o + 8];
                part.field_3665 = visible[i++];
            }
            return true;
        }
    }

    /** Shoulder model texture, captured for the batched render below. */
    @Unique
    private class_2960 deltaclient$shoulderTexture;

    /**
     * Hooks the texture lookup so the later buffer request knows which texture it is drawing.
     */
    @Redirect(
            method = "render(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1657;FFFFFFZ)V",
            at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/client/render/models/blockbench/repository/VaryingModelRepository;getTexture(Lnet/minecraft/class_2960;Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableState;)Lnet/minecraft/class_2960;")
    )
    private class_2960 deltaclient$captureShoulderTexture(VaryingModelRepository repository,
            class_2960 species, PosableState state) {
        class_2960 texture = repository.getTexture(species, state);
        // A single field shared by all shoulders; it holds the texture from the most recent lookup
        // and must be set before the buffer request in the same render.
        deltaclient$shoulderTexture = texture;
        return texture;
    }

    /** When the shoulder batch claims this texture, hand out a no-op
     * consumer; the model is then drawn through the batch instead. */
    @Redirect(
            method = "render(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1657;FFFFFFZ)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4597;getBuffer(Lnet/minecraft/class_1921;)Lnet/minecraft/class_4588;")
    )
    private class_4588 deltaclient$claimShoulderBuffer(class_4597 source, class_1921 type) {
        // When claimed, vertices written to this consumer go nowhere, because the model is drawn
        // through ShoulderBatch in the body-pass redirect.
        if (ShoulderBatch.claim(deltaclient$shoulderTexture)) return NoopVertexConsumer.INSTANCE;
        return source.getBuffer(type);
    }

    /**
     * Only the first PosableModel.render call in the shoulder render is affected.
     */
    @Redirect(
            method = "render(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1657;FFFFFFZ)V",
            at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableModel;render(Lcom/cobblemon/mod/common/client/render/models/blockbench/repository/RenderContext;Lnet/minecraft/class_4587;Lnet/minecraft/class_4588;III)V", ordinal = 0)
    )
    private void deltaclient$skipDuplicateBodyPass(PosableModel model,
            RenderContext context, class_4587 stack, class_4588 buffer,
            int packedLight, int packedOverlay, int color,
            class_4587 matrixStack, class_4597 source, int light, class_1657 player,
            float extra1, float extra2, float extra3, float extra4, float extra5, float extra6,
            boolean pLeftShoulder) {
        // Batched: queue the model for the deferred draw.
        if (ShoulderBatch.claimed()) {
            // The buffer source, not the handed-out consumer, goes to the batch, since that
            // consumer discards vertices.
            ShoulderBatch.render(model, context, stack, source, packedLight, packedOverlay, color);
            return;
        }
        // With this flag on and no batch claim, the first body render draws nothing.
        if (PerfFlags.SHOULDER_SINGLE_BODY_PASS.enabled) return;
        model.render(context, stack, buffer, packedLight, packedOverlay, color);
    }

    @Redirect(
            method = "render(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1657;FFFFFFZ)V",
            at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableModel;withLayerContext(Lnet/minecraft/class_4597;Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableState;Ljava/lang/Iterable;Lkotlin/jvm/functions/Function0;)V")
    )
    private void deltaclient$skipBatchedLayerPass(PosableModel model,
            class_4597 source, PosableState state, Iterable<ModelLayer> layers,
            Function0<Unit> action) {
        // Skipped only when the batch reports the shoulder as handled. Otherwise the layer context
        // runs and the action draws as usual.
        if (ShoulderBatch.consumeHandled()) return; // the batched draw ran in the main-pass redirect
        model.withLayerContext(source, state, layers, action);
    }

    /**
     * Floating states kept per player for the left and right shoulder, shared by the field-read
     * and constructor redirects.
     */
    @Unique
    private final Map<UUID, FloatingState> deltaclient$leftStates = new HashMap<>();
    @Unique
    private final Map<UUID, FloatingState> deltaclient$rightStates = new HashMap<>();

    /**
     * Replaces each new FloatingState built in the shoulder render with a persistent one, so
     * animation state survives across frames.
     */
    @Redirect(
            method = "render(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1657;FFFFFFZ)V",
            at = @At(value = "NEW", target = "Lcom/cobblemon/mod/common/client/render/models/blockbench/FloatingState;")
    )
    private FloatingState deltaclient$persistentShoulderState(class_4587 matrixStack,
            class_4597 buffer,
            int packedLight,
            class_1657 livingEntity,
            float limbSwing,
            float limbSwingAmount,
            float partialTicks,
            float ageInTicks,
            float netHeadYaw,
            float headPitch,
            boolean pLeftShoulder) {
        // The side flag picks the map, so a player's two shoulders never share a state.
        Map<UUID, FloatingState> states = pLeftShoulder ? deltaclient$leftStates : deltaclient$rightStates;
        return states.computeIfAbsent(livingEntity.method_5667(), uuid -> new FloatingState());
    }
}
