/*
 * Draws Bedrock-format armor models on a client-side player render layer, based on what the player
 * has equipped. For four equipment slots, renderEquipment reads the worn item's custom data, looks
 * up its "BedrockArmor" string in BedrockArmorRepository and dispatches to a per-slot helper. Each
 * helper draws one or more bone groups of the armor model, named through limitedRender. Each group
 * sits in its own poseStack.wrap block after the matching part of the parent model
 * (method_17165()) applies its transform, so the armor follows that body part. Empty slots, items
 * without the key and IDs the repository does not know draw nothing.
 */
package com.dorsalio.deltaclient.bedrock

import com.dorsalio.deltaclient.cosmetic.PlayerModelType
import com.dorsalio.deltaclient.util.wrap

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1304
import net.minecraft.class_1657
import net.minecraft.class_3883
import net.minecraft.class_3887
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_591
import net.minecraft.class_9334

@Environment(EnvType.CLIENT)
class BedrockArmorLayer(
    renderLayerParent: class_3883<class_1657, class_591<class_1657>>,
    val model: PlayerModelType
) :
    class_3887<class_1657, class_591<class_1657>>(renderLayerParent) {
    /**
     * The limb, yaw and pitch arguments go unused, because the pose comes from the parent model's
     * parts. The four calls are field_6169, field_6174, field_6172 and field_6166, which the when
     * in renderEquipment sends to the head, chest, legs and feet helpers.
     */
    override fun method_4199(
        matrixStack: class_4587,
        bufferSource: class_4597,
        packedLight: Int,
        entity: class_1657,
        limbSwing: Float,
        limbSwingAmount: Float,
        partialTick: Float,
        ageInTicks: Float,
        netHeadYaw: Float,
        headPitch: Float
    ) {
        renderEquipment(entity, class_1304.field_6169, matrixStack, bufferSource, packedLight, ageInTicks)
        renderEquipment(entity, class_1304.field_6174, matrixStack, bufferSource, packedLight, ageInTicks)
        renderEquipment(entity, class_1304.field_6172, matrixStack, bufferSource, packedLight, ageInTicks)
        renderEquipment(entity, class_1304.field_6166, matrixStack, bufferSource, packedLight, ageInTicks)
    }

    /**
     * Each guard returns silently, so there are no partial renders. For example, an item whose
     * custom data holds "BedrockArmor" with an ID missing from the repository gets past every
     * check up to the lookup, then returns with nothing drawn.
     */
    fun renderEquipment(
        player: class_1657,
        slot: class_1304,
        poseStack: class_4587,
        buffer: class_4597,
        packedLight: Int,
        ageInTicks: Float
    ) {
        val wornStack = player.method_6118(slot)
        // An empty stack stops here, before any component is read.
        if (wornStack.method_7960()) {
            return
        } else if (wornStack.method_57826(class_9334.field_49628)) {
            // Either lookup yielding null ends the method, so an item that has the component but
            // no usable compound draws nothing.
            val customData = wornStack.method_57824(class_9334.field_49628) ?: return
            val customData2 = customData.method_57463() ?: return
            // The key is checked first so the string read below only runs on items that carry a
            // BedrockArmor entry.
            if (!customData2.method_10545("BedrockArmor")) {
                return
            }

            // Get the Bedrock Armor id or nothing
            val bedrockArmorId = customData2.method_10558("BedrockArmor") ?: return

            // An unknown or unloaded ID gives null here, and the slot is simply left without a
            // Bedrock model.
            val bedrockArmor: BedrockArmor = BedrockArmorRepository.get(bedrockArmorId) ?: return

            // Any slot outside the four handled ones falls to the empty else, so even a valid
            // BedrockArmor item draws nothing there.
            when (slot) {
                class_1304.field_6169 -> {
                    renderBedrockHead(bedrockArmor, poseStack, buffer, packedLight, ageInTicks)
                }

                class_1304.field_6174 -> {
                    renderBedrockChest(bedrockArmor, poseStack, buffer, packedLight, ageInTicks)
                }

                class_1304.field_6172 -> {
                    renderBedrockLegs(bedrockArmor, poseStack, buffer, packedLight, ageInTicks)
                }

                class_1304.field_6166 -> {
                    renderBedrockFeet(bedrockArmor, poseStack, buffer, packedLight, ageInTicks)
                }
                
                else -> {}
            }
        }
    }

    /**
     * This is the only helper that passes renderLayer = true; the other parts rely on the default
     * for that argument.
     */
    private fun renderBedrockHead(armor: BedrockArmor, poseStack: class_4587, buffer: class_4597, packedLight: Int, ageInTicks: Float) {
        // Render the head
        poseStack.wrap {
            // Applying field_3398's method_22703 to poseStack before the render call places the
            // Head bone group in that part's space, so it follows the head's rotation.
            method_17165().field_3398.method_22703(poseStack)
            BedrockRenderer.render(
                armor.model,
                armor,
                armor.texture,
                poseStack,
                buffer,
                packedLight,
                ageInTicks,
                renderLayer = true,
                limitedRender = "Head"
            )
        }
    }

    /**
     * The chest slot covers three bone groups, each drawn in its own wrap block with its own
     * parent model part: Body with field_3391, LeftArm with field_27433 and RightArm with
     * field_3401.
     */
    private fun renderBedrockChest(armor: BedrockArmor, poseStack: class_4587, buffer: class_4597, packedLight: Int, ageInTicks: Float) {
        // Render the body and arms
        poseStack.wrap {
            method_17165().field_3391.method_22703(poseStack)
            BedrockRenderer.render(
                armor.model,
                armor,
                armor.texture,
                poseStack,
                buffer,
                packedLight,
                ageInTicks,
                limitedRender = "Body"
            )
        }
        poseStack.wrap {
            method_17165().field_27433.method_22703(poseStack)
            BedrockRenderer.render(
                armor.model,
                armor,
                armor.texture,
                poseStack,
                buffer,
                packedLight,
                ageInTicks,
                limitedRender = "LeftArm"
            )
        }
        poseStack.wrap {
            method_17165().field_3401.method_22703(poseStack)
            BedrockRenderer.render(
                armor.model,
                armor,
                armor.texture,
                poseStack,
                buffer,
                packedLight,
                ageInTicks,
                limitedRender = "RightArm"
            )
        }
    }

    /**
     * Legs render as two groups, LeftLeg under field_3397 and RightLeg under field_3392, each in a
     * separate wrap block.
     */
    private fun renderBedrockLegs(armor: BedrockArmor, poseStack: class_4587, buffer: class_4597, packedLight: Int, ageInTicks: Float) {
        // Render the legs
        poseStack.wrap {
            method_17165().field_3397.method_22703(poseStack)
            BedrockRenderer.render(
                armor.model,
                armor,
                armor.texture,
                poseStack,
                buffer,
                packedLight,
                ageInTicks,
                limitedRender = "LeftLeg"
            )
        }
        poseStack.wrap {
            method_17165().field_3392.method_22703(poseStack)
            BedrockRenderer.render(
                armor.model,
                armor,
                armor.texture,
                poseStack,
                buffer,
                packedLight,
                ageInTicks,
                limitedRender = "RightLeg"
            )
        }
    }

    /**
     * The feet reuse the same parts as the legs, field_3397 and field_3392. Each call also passes
     * preventHiding set to the leg group that renderBedrockLegs draws on that side.
     */
    private fun renderBedrockFeet(armor: BedrockArmor, poseStack: class_4587, buffer: class_4597, packedLight: Int, ageInTicks: Float) {
        // Render the feet... (Follow the legs)
        poseStack.wrap {
            // The left foot is positioned by field_3397, the same part that positions LeftLeg in
            // renderBedrockLegs.
            method_17165().field_3397.method_22703(poseStack)
            BedrockRenderer.render(
                armor.model,
                armor,
                armor.texture,
                poseStack,
                buffer,
                packedLight,
                ageInTicks,
                limitedRender = "LeftFoot",
                preventHiding = "LeftLeg"
            )
        }
        poseStack.wrap {
            // The right foot is positioned by field_3392, paired with preventHiding = "RightLeg"
            // to match the right leg group.
            method_17165().field_3392.method_22703(poseStack)
            BedrockRenderer.render(
                armor.model,
                armor,
                armor.texture,
                poseStack,
                buffer,
                packedLight,
                ageInTicks,
                limitedRender = "RightFoot",
                preventHiding = "RightLeg"
            )
        }
    }
}
