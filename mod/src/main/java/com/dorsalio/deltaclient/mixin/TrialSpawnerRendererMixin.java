package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.util.DeltaSpawnerRenderer;

import net.minecraft.class_1937;
import net.minecraft.class_1952;
import net.minecraft.class_2487;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_8961;
import net.minecraft.class_8963;
import net.minecraft.class_8966;
import net.minecraft.class_898;
import net.minecraft.class_8984;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the trial spawner block's vanilla inner render with a Pokemon
 * render when the spawner is Ominous and its spawn entry carries a
 * Cobblemon Pokemon tag.
 */
@Mixin(class_8984.class)
public class TrialSpawnerRendererMixin {

    /**
     * Shadowed vanilla dispatcher field, kept available for the replacement render.
     */
    @Shadow @Final
    private class_898 field_47464;

    /**
     * Hook on the 6-arg vanilla signature (TrialSpawnerBlockEntity, tickDelay,
     * PoseStack, MultiBufferSource, packedLight, packedOverlay).
     */
    @Inject(
            method = "method_55254(Lnet/minecraft/class_8961;FLnet/minecraft/class_4587;Lnet/minecraft/class_4597;II)V",
            at     = @At("HEAD"),
            cancellable = true
    )
    public void render(class_8961 blockEntity, float delta, class_4587 matrices,
                       class_4597 vcp, int light, int overlay, CallbackInfo ci) {

        // Without a level there is nothing to inspect, so vanilla renders normally.
        class_1937 level = blockEntity.method_10997();
        if (level == null) return;

        class_8963 spawner = blockEntity.method_55150();
        class_8966 data    = spawner.method_55174();

        // Only Ominous Trial Spawners render the Pokemon; normal ones keep
        // vanilla's rendering.
        if (!spawner.method_55175().method_55216()) return;

        // Each check returns before cancelling, so any spawner that isn't Ominous, has no entry,
        // has an entry without an "id", or has an id other than "cobblemon:pokemon" keeps its
        // vanilla render.
        if (!data.field_47376.isPresent()) return;
        class_1952 entry = data.field_47376.get();
        class_2487 tag   = entry.method_38093();
        if (!tag.method_10545("id")) return;
        // The id match is exact and case-sensitive, so only "cobblemon:pokemon" qualifies.
        String id = tag.method_10558("id");
        if (!id.equals("cobblemon:pokemon")) return;

        // From here on we cancel vanilla's body render so no vanilla
        // geometry leaks through.
        ci.cancel();

        // The full entry tag is passed on so the renderer can read the Pokemon data, along with
        // the two spin values from the spawner data.
        DeltaSpawnerRenderer.INSTANCE.renderPokemonInSpawner(delta, matrices, vcp, light,
                tag, data.method_55204(), data.method_55202());
    }
}
