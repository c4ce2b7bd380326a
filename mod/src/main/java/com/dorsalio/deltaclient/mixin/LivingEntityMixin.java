/*
 * At the head of method_5830, when the entity is an NPCEntity whose NPC resource identifier path
 * is exactly "trickroom", the method returns the entity's method_5829 box grown by 8 on each axis
 * through method_1009, skipping the original. Any other entity runs the original method.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.entity.npc.NPCEntity;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_238;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class LivingEntityMixin extends class_1297 {
  public LivingEntityMixin(
      class_1299<?>  entityType, class_1937 level) {
    super(entityType, level);
  }

  @Inject(method = "method_5830()Lnet/minecraft/class_238;", at = @At("HEAD"), cancellable = true)
  public void deltaclient$tick(CallbackInfoReturnable<class_238> cir) {
    // Only the path is compared, so an identifier in any namespace with path "trickroom" matches.
    if((Object) this instanceof NPCEntity npc
        && npc.getNpc().getResourceIdentifier().method_12832().equals("trickroom")) {
      cir.setReturnValue(this.method_5829().method_1009(8, 8, 8));
    }
  }
}
