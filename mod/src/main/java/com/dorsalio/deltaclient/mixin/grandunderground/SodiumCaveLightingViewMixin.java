/*
 * Lets Sodium's LevelSlice answer the CaveLightingView query by returning its own level field
 * directly. No type check is needed because the field is already declared as class_638.
 */
package com.dorsalio.deltaclient.mixin.grandunderground;

import com.dorsalio.deltaclient.grandunderground.CaveLightingView;

import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;

@Pseudo
@Mixin(targets = "net/caffeinemc/mods/sodium/client/world/LevelSlice", remap = false)
public abstract class SodiumCaveLightingViewMixin implements CaveLightingView {
    @Shadow @Final private class_638 level;

    @Override
    public class_638 delta$caveLightingLevel() {
        return this.level;
    }
}
