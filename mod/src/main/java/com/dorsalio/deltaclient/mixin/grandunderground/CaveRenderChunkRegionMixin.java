/*
 * Lets class_853 answer the CaveLightingView query. It returns its field_4490 level only when that
 * level is a class_638, and null otherwise, so callers must handle a missing client level.
 */
package com.dorsalio.deltaclient.mixin.grandunderground;

import com.dorsalio.deltaclient.grandunderground.CaveLightingView;

import net.minecraft.class_1937;
import net.minecraft.class_638;
import net.minecraft.class_853;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_853.class)
public abstract class CaveRenderChunkRegionMixin implements CaveLightingView {
    @Shadow @Final protected class_1937 field_4490;

    @Override
    @Nullable
    public class_638 delta$caveLightingLevel() {
        return this.field_4490 instanceof class_638 clientLevel ? clientLevel : null;
    }
}
