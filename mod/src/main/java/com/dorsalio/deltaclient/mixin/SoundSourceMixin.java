/*
 * Adds a DELTA_MUSIC constant, named deltamusic, to class_3419 at the end of its static
 * initialiser. It calls the private constructor through an invoker and replaces the static
 * field_15255 array with a copy that holds one more entry.
 */
package com.dorsalio.deltaclient.mixin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_3419;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3419.class)
public class SoundSourceMixin {
    @Shadow(aliases = "field_15255")
    @Final
    @Mutable
    private static class_3419[] field_15255;

    @Invoker("<init>")
    private static class_3419 deltaclient$create(String enumName, int ordinal, String name) {
        // This body never runs; Mixin replaces it with a call to the constructor.
        throw new AssertionError();
    }

    // Appends an extra constant to the enum's values array once the class is initialized
    @Inject(method = "<clinit>()V", at = @At("TAIL"))
    private static void deltaclient$addDeltaMusic(CallbackInfo ci) {
        List<class_3419> values = new ArrayList<>(Arrays.asList(field_15255));
        // The new constant's ordinal is the old array length, keeping ordinals contiguous. For
        // example, with 10 existing constants it gets ordinal 10.
        values.add(deltaclient$create("DELTA_MUSIC", values.size(), "deltamusic"));
        // @Mutable on the shadow is what allows this final static field to be reassigned.
        field_15255 = values.toArray(new class_3419[0]);
    }
}
