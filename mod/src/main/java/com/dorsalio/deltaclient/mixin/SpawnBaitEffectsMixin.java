/*
 * Makes Cobblemon's SpawnBaitEffects read from a published copy. After reload finishes, the
 * incoming data is copied into an insertion-ordered map wrapped as unmodifiable. The five listed
 * lookup methods then get that copy in place of every read of the effectsMap field. Reads before
 * the first reload see an empty Map.of(), and require = 5 makes the injection fail unless at least
 * five field reads are replaced across those methods.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.api.fishing.SpawnBait;
import com.cobblemon.mod.common.api.fishing.SpawnBaitEffects;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SpawnBaitEffects.class)
public abstract class SpawnBaitEffectsMixin {

    /** Immutable copy published after each reload. Readers get this snapshot instead of the
     *  backing map, so it cannot change while a reader is traversing it. */
    @Unique
    private static volatile Map<class_2960, SpawnBait> deltaclient$snapshot = Map.of();

    @Inject(method = "reload(Ljava/util/Map;)V", at = @At("TAIL"), remap = false)
    private void deltaclient$publishSnapshot(Map<class_2960, SpawnBait> data, CallbackInfo ci) {
        // Copies the data argument, not effectsMap itself, so the snapshot reflects exactly what
        // reload was passed, and LinkedHashMap keeps that map's iteration order.
        deltaclient$snapshot = Collections.unmodifiableMap(new LinkedHashMap<>(data));
    }

    @ModifyExpressionValue(
            method = {
                    "isFishingBait(Lnet/minecraft/class_1799;)Z",
                    "getBaitIdentifiersFromItem(Lnet/minecraft/class_6880;)Ljava/util/List;",
                    "getBaitFromItemStack(Lnet/minecraft/class_6880;)Ljava/util/List;",
                    "getFromIdentifier(Lnet/minecraft/class_2960;)Lcom/cobblemon/mod/common/api/fishing/SpawnBait;",
                    "sync(Lnet/minecraft/class_3222;)V"
            },
            at = @At(value = "FIELD",
                    target = "Lcom/cobblemon/mod/common/api/fishing/SpawnBaitEffects;effectsMap:Ljava/util/Map;"),
            require = 5,
            remap = false)
    private static Map<class_2960, SpawnBait> deltaclient$readSnapshot(Map<class_2960, SpawnBait> original) {
        // The original field value is ignored, so any change made to effectsMap outside reload
        // stays invisible to these methods until the next reload publishes a new copy.
        return deltaclient$snapshot;
    }
}
