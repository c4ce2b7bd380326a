/*
 * Gives the pasture block entity a client-side linked flag, read from its synced tag, and exposes
 * it as render data so block models can draw the block differently. The flag changes only when a
 * tag read finishes. A changed value makes the client redo the chunk sections holding the block
 * and the block above, so the new render data is picked up. An unchanged value returns early and
 * triggers nothing.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.block.entity.PokemonPastureBlockEntity;

import net.fabricmc.fabric.api.blockview.v2.RenderDataBlockEntity;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4076;
import net.minecraft.class_638;
import net.minecraft.class_7225;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PokemonPastureBlockEntity.class)
public abstract class DaycarePastureRenderDataMixin extends class_2586 implements RenderDataBlockEntity {
    /**
     * Starts false, so render data stays null until a tag sets the bloom_daycare_linked key to
     * true.
     */
    @Unique
    private boolean delta$daycareLinked;

    protected DaycarePastureRenderDataMixin(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    @Override
    public Object getRenderData() {
        // Models see only two values: Boolean.TRUE when linked, or null.
        return delta$daycareLinked ? Boolean.TRUE : null;
    }

    @Inject(method = "method_11014(Lnet/minecraft/class_2487;Lnet/minecraft/class_7225$class_7874;)V", at = @At("TAIL"))
    private void delta$readDaycareLink(class_2487 tag, class_7225.class_7874 registry, CallbackInfo ci) {
        boolean linked = tag.method_10577("bloom_daycare_linked");
        if (linked == this.delta$daycareLinked) {
            return;
        }
        this.delta$daycareLinked = linked;

        class_310 client = class_310.method_1551();
        // The redo runs only when this block entity belongs to the client's current level. A copy
        // in any other level updates the flag but triggers nothing.
        if ((Object) this.method_10997() instanceof class_638 level && client.field_1687 == level) {
            class_2338 pos = this.method_11016();
            int x = class_4076.method_18675(pos.method_10263());
            int y = class_4076.method_18675(pos.method_10264());
            int z = class_4076.method_18675(pos.method_10260());
            client.field_1769.method_8571(x, y, z);
            // A block at y=31 is in section 1 and the block above, at y=32, is in section 2, so
            // both sections are redone. At y=30 both are in section 1, so only one call is made.
            int topY = class_4076.method_18675(pos.method_10264() + 1);
            if (topY != y) {
                client.field_1769.method_8571(x, topY, z);
            }
        }
    }
}
