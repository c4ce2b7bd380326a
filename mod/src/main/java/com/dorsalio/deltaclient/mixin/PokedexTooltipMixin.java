/*
 * Wraps a class_332 tooltip-drawing method so that, only while the current screen is a
 * ModifiedPokedexGUI, the original draw runs with the pose shifted by 2000 on its third axis. On
 * any other screen the call passes straight through with its arguments unchanged.
 */
package com.dorsalio.deltaclient.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.dorsalio.deltaclient.gui.pokedex.ModifiedPokedexGUI;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_5684;
import net.minecraft.class_8000;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_332.class)
public abstract class PokedexTooltipMixin {
    @WrapMethod(method = "method_51435(Lnet/minecraft/class_327;Ljava/util/List;IILnet/minecraft/class_8000;)V")
    private void deltaclient$renderPokedexTooltipAbovePortrait(class_327 font, List<class_5684> components,
                                                               int mouseX, int mouseY, class_8000 positioner,
                                                               Operation<Void> original) {
        // The field_1755 of the method_1551 singleton is read on every call, and any other screen,
        // including null, takes the untouched path.
        if (!(class_310.method_1551().field_1755 instanceof ModifiedPokedexGUI)) {
            original.call(font, components, mouseX, mouseY, positioner);
            return;
        }

        class_4587 pose = ((class_332) (Object) this).method_51448();
        pose.method_22903();

        // The try/finally keeps method_22903 and method_22909 paired, so an exception thrown by
        // the original draw never leaves the extra offset on the shared pose.
        try {
            pose.method_22904(0.0D, 0.0D, 2000.0D);
            original.call(font, components, mouseX, mouseY, positioner);
        } finally {
            pose.method_22909();
        }
    }
}
