/*
 * Runs after the chunk map constructor returns, when the stored random state field_37278 is
 * already set, and swaps that state's router for one built by BiomeCaveDensity.bind. The result of
 * the generator's method_12098 picks the path. A CaveProvinceBiomeSource supplies a terrain
 * resolver from field_37278.method_42371(). A RegionalCaveBiomeSource first receives the world
 * seed and then serves as its own resolver. Any other result leaves the router untouched. The
 * write goes through CaveRandomStateAccessor, so that accessor must be applied as well.
 */
package dev.delta.deltamod.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import dev.delta.deltamod.world.expansion.BiomeCaveDensity;
import dev.delta.deltamod.world.expansion.CaveProvinceBiomeSource;
import dev.delta.deltamod.world.expansion.RegionalCaveBiomeSource;

import net.minecraft.class_2794;
import net.minecraft.class_3218;
import net.minecraft.class_3898;
import net.minecraft.class_6780;
import net.minecraft.class_7138;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Binds the biome-local density once the chunk map has stored the level's
 * {@code RandomState}.
 */
@Mixin(class_3898.class)
abstract class CaveChunkMapMixin {
    /**
     * Holds the random state that is read for the resolver input and is also the target of the
     * router swap.
     */
    @Shadow @Final private class_7138 field_37278;

    /** Replace the state's router with one bound to the cave biome source. */
    @Inject(method = "<init>(Lnet/minecraft/class_3218;Lnet/minecraft/class_32$class_5143;Lcom/mojang/datafixers/DataFixer;Lnet/minecraft/class_3485;Ljava/util/concurrent/Executor;Lnet/minecraft/class_1255;Lnet/minecraft/class_2823;Lnet/minecraft/class_2794;Lnet/minecraft/class_3949;Lnet/minecraft/class_5567;Ljava/util/function/Supplier;IZ)V", at = @At("RETURN"))
    private void delta$bindBiomeDensity(
            CallbackInfo callback,
            @Local(argsOnly = true) class_3218 world,
            @Local(argsOnly = true) class_2794 generator) {
        // Each branch's value is later cast to class_6780, so either source kind must produce, or
        // be, a class_6780 for that cast to succeed.
        Object resolver = switch (generator.method_12098()) {
            case CaveProvinceBiomeSource source -> source.terrainResolver(field_37278.method_42371());
            case RegionalCaveBiomeSource source -> {
                // The seed is stored before the source is yielded, so it is in place before
                // binding reads the resolver.
                source.setWorldSeed(world.method_8412());
                yield source;
            }
            default -> null;
        };
        // Null means the generator has neither cave source, and the existing router stays as it
        // was.
        if (resolver == null) return;
        ((CaveRandomStateAccessor) (Object) field_37278)
                .delta$setRouter(BiomeCaveDensity.bind(
                        field_37278.method_42370(), (class_6780) resolver, field_37278.method_42371()));
    }
}
