/*
 * Hooks the entity render dispatcher for three jobs. It hands the player renderer map to
 * DeltaClient after each resource reload. It caches, on each entity type, the renderer looked up
 * for that type. It tells PokemonRenderPipeline when an entity render starts and ends. The cache
 * is tied to a generation counter that the reload hook bumps, so every cached renderer goes stale
 * at once after a reload.
 */
package com.dorsalio.deltaclient.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.dorsalio.deltaclient.DeltaClient;
import com.dorsalio.deltaclient.render.RendererSlot;
import com.dorsalio.deltaclient.render.pokemon.PokemonRenderPipeline;

import java.util.Map;

import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_3300;
import net.minecraft.class_8685;
import net.minecraft.class_897;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_898.class)
public class EntityRenderDispatcherMixin {
    @Shadow
    private Map<class_8685.class_7920, class_897<? extends class_1657>> field_4687;
    @Unique
    private static int deltaclient$rendererGeneration;

    @Inject(method = "Lnet/minecraft/class_898;method_14491(Lnet/minecraft/class_3300;)V", at = @At("TAIL"))
    public void resourceManagerReloadHook(class_3300 resourceManager, CallbackInfo ci) {
        // Runs at the end of the reload, after vanilla has finished its reload work.
        DeltaClient.INSTANCE.onAddLayer(field_4687);
        deltaclient$rendererGeneration++;
    }

    // Caches the renderer per entity type until the next resource reload
    @WrapOperation(method = "method_3953(Lnet/minecraft/class_1297;)Lnet/minecraft/class_897;", at = @At(value = "INVOKE", target = "Ljava/util/Map;get(Ljava/lang/Object;)Ljava/lang/Object;"))
    private Object deltaclient$rendererOfType(Map<?, ?> map, Object key, Operation<Object> original) {
        // Only lookups keyed by an entity type are cached; any other key goes straight to the map.
        if (!(key instanceof class_1299<?> entityType)) return original.call(map, key);

        // The cast requires every entity type to also implement RendererSlot.
        RendererSlot slot = (RendererSlot) entityType;
        // A slot stored with the current generation answers without touching the map, even when
        // the stored renderer is null.
        if (slot.deltaclient$rendererGeneration() == deltaclient$rendererGeneration) {
            return slot.deltaclient$renderer();
        }

        Object result = original.call(map, key);
        // Stores the fresh result with the current generation, so later lookups hit the slot until
        // the next reload.
        slot.deltaclient$setRenderer(result, deltaclient$rendererGeneration);
        return result;
    }

    private static final String RENDER = "render(Lnet/minecraft/world/entity/Entity;DDDFFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V";

    @Inject(method = "method_3954(Lnet/minecraft/class_1297;DDDFFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At("HEAD"))
    private void deltaclient$enterEntityRender(CallbackInfo ci) {
        // Paired with the -1 at return, so PokemonRenderPipeline sees +1 while an entity render is
        // under way.
        PokemonRenderPipeline.entityRender(1);
    }

    @Inject(method = "method_3954(Lnet/minecraft/class_1297;DDDFFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At("RETURN"))
    private void deltaclient$leaveEntityRender(CallbackInfo ci) {
        PokemonRenderPipeline.entityRender(-1);
    }
}
