/*
 * Filters the structure set passed into the generator's method_12103 at its head, removing every
 * CaveDenStructure entry when CaveDenStructure.supportsGenerator rejects this generator.
 */
package dev.delta.deltamod.mixin;

import dev.delta.deltamod.world.structure.CaveDenStructure;

import net.minecraft.class_2794;
import net.minecraft.class_3195;
import net.minecraft.class_6885;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Excludes cave dens from structure locating on generators that do not
 * support them.
 */
@Mixin(class_2794.class)
public abstract class CaveDenLocateMixin {
    @ModifyVariable(method = "method_12103(Lnet/minecraft/class_3218;Lnet/minecraft/class_6885;Lnet/minecraft/class_2338;IZ)Lcom/mojang/datafixers/util/Pair;", at = @At("HEAD"), argsOnly = true)
    private class_6885<class_3195> delta$excludeUndergroundDens(
            class_6885<class_3195> structures) {
        var self = (class_2794) (Object) this;
        // A supporting generator gets the set back unchanged.
        if (CaveDenStructure.supportsGenerator(self)) return structures;
        // When the set holds no den, the original set is returned as is and no new holder set is
        // built.
        if (structures.method_40239().noneMatch(structure ->
                structure.comp_349() instanceof CaveDenStructure)) return structures;
        // The rebuilt set keeps the original order without the dens, and it is empty if every
        // entry was a den.
        return class_6885.method_40242(structures.method_40239()
                .filter(structure -> !(structure.comp_349() instanceof CaveDenStructure))
                .toList());
    }
}
