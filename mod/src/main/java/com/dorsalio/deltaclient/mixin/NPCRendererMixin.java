/*
 * Zeroes the shadow radius field_4673 for one NPC resource path, hooking render just before
 * setupEntityTypeContext is called. Extending class_922 gives access to field_4673 and to super
 * methods; the constructor only passes its arguments to that superclass.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableEntityModel;
import com.cobblemon.mod.common.client.render.npc.NPCRenderer;
import com.cobblemon.mod.common.entity.npc.NPCEntity;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(NPCRenderer.class)
public abstract class NPCRendererMixin extends class_922<NPCEntity, PosableEntityModel<NPCEntity>> {
    protected NPCRendererMixin(class_5617.class_5618 context, PosableEntityModel<NPCEntity> entityModel, float shadowRadius) {
        super(context, entityModel, shadowRadius);
    }

    /**
     * Null means no radius is saved. Trace with radius 0.5: a coalossal_stoneedge NPC saves 0.5
     * and sets 0. A second one keeps the saved 0.5 instead of saving 0. The next other NPC gets
     * 0.5 back and clears this field.
     */
    private Float deltaclient$savedShadowRadius;

    @Inject(method = "render(Lcom/cobblemon/mod/common/entity/npc/NPCEntity;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/client/render/models/blockbench/PosableEntityModel;setupEntityTypeContext(Lnet/minecraft/class_1297;)V"))
    private void deltaclient$hideStoneEdgeShadow(NPCEntity entity, float entityYaw, float partialTicks, class_4587 poseStack, class_4597 buffer, int packedLight, CallbackInfo ci) {
        // The match is on the resource path only and ignores case. The previous radius is kept and
        // restored when a non-matching NPC is rendered with this renderer instance.
        if (entity.getNpc().getResourceIdentifier().method_12832().equalsIgnoreCase("coalossal_stoneedge")) {
            if (this.deltaclient$savedShadowRadius == null) {
                this.deltaclient$savedShadowRadius = this.field_4673;
            }
            this.field_4673 = 0F;
        } else if (this.deltaclient$savedShadowRadius != null) {
            this.field_4673 = this.deltaclient$savedShadowRadius;
            this.deltaclient$savedShadowRadius = null;
        }
    }

    /**
     * Delegates to super.method_55832 with the argument cast to class_1309, so an entity that is
     * not a class_1309 throws ClassCastException.
     */
    protected float method_55831(class_1297 entity) {
        return super.method_55832((class_1309)entity);
    }
}
