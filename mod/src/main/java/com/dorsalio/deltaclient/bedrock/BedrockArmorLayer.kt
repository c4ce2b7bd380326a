/*
 * Draws Bedrock-format armor over a biped entity. For each of four equipment slots it reads the
 * worn stack's BedrockArmor id from custom data, resolves it through BedrockArmorRepository and a
 * tinted texture, and hands the matching named children of the armor model to BedrockRenderer.
 * Before each draw the stack is moved onto the corresponding part of the parent model, so the
 * armor follows that part's pose. Players can switch pieces off through their equipped cosmetics,
 * except while the Ultraspace armor preview draws them. The whole pass sits between
 * CosmeticStats.begin and end, so the counts BedrockRenderer adds are grouped per layer call.
 */
package com.dorsalio.deltaclient.bedrock

import com.dorsalio.deltaclient.cosmetic.ArmorSlot
import com.dorsalio.deltaclient.cosmetic.EquippedCosmetics
import com.dorsalio.deltaclient.cosmetic.EquippedCosmeticsRepository
import com.dorsalio.deltaclient.cosmetic.PlayerModelType
import com.dorsalio.deltaclient.cosmetic.render.CosmeticStats
import com.dorsalio.deltaclient.gui.ultraspace.WickeArmorPreview
import com.dorsalio.deltaclient.perf.PerfFlags
import com.dorsalio.deltaclient.perf.PlayerLod
import com.dorsalio.deltaclient.util.wrap
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1304
import net.minecraft.class_1309
import net.minecraft.class_1657
import net.minecraft.class_2960
import net.minecraft.class_3883
import net.minecraft.class_3887
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_572
import net.minecraft.class_9334

/**
 * Renders the Bedrock-format armor named in each worn item's custom data, attached to the
 * matching parts of the biped model.
 */
@Environment(EnvType.CLIENT)
class BedrockArmorLayer<T : class_1309, M : class_572<T>>(
    renderLayerParent: class_3883<T, M>,
    val model: PlayerModelType
) : class_3887<T, M>(renderLayerParent) {

    /**
     * Runs per entity per frame. When the LOD check hides the layer it returns before
     * CosmeticStats.begin, so no stats are opened for a layer that draws nothing.
     */
    override fun method_4199(
        matrixStack: class_4587,
        bufferSource: class_4597,
        packedLight: Int,
        entity: T,
        limbSwing: Float,
        limbSwingAmount: Float,
        partialTick: Float,
        ageInTicks: Float,
        netHeadYaw: Float,
        headPitch: Float
    ) {
        // Distant-player LOD: skip the whole layer for players past the Bedrock-armor cutoff.
        if (entity is class_1657 && PlayerLod.hideLayer(entity, PerfFlags.LOD_BEDROCK_ARMOR, 0f)) return

        // Collect cosmetic render stats for the pieces this layer draws.
        CosmeticStats.begin()
        // The finally block makes CosmeticStats.end run even if a piece throws, which keeps it
        // paired with begin.
        try {
        // The slots are drawn in a fixed order. Each call is independent and returns quietly when
        // its slot holds no Bedrock armor.
        renderEquipment(entity, class_1304.field_6169, matrixStack, bufferSource, packedLight, ageInTicks)
        renderEquipment(entity, class_1304.field_6174, matrixStack, bufferSource, packedLight, ageInTicks)
        renderEquipment(entity, class_1304.field_6172, matrixStack, bufferSource, packedLight, ageInTicks)
        renderEquipment(entity, class_1304.field_6166, matrixStack, bufferSource, packedLight, ageInTicks)
        } finally {
            CosmeticStats.end()
        }
    }

    /**
     * Render the equipment piece that corresponds to the [slot].
     *
     * @param player The entity wearing the equipment.
     * @param slot The equipment slot.
     * @param poseStack The matrix stack.
     * @param buffer The buffer source.
     * @param packedLight The packed light value.
     * @param ageInTicks The entity age used for animations.
     */
    fun renderEquipment(
        player: class_1309,
        slot: class_1304,
        poseStack: class_4587,
        buffer: class_4597,
        packedLight: Int,
        ageInTicks: Float
    ) {
        // Get the ItemStack in the slot.
        val wornStack = player.method_6118(slot)

        // Make sure the ItemStack is not empty and carries custom data.
        if (wornStack.method_7960() || !wornStack.method_57826(class_9334.field_49628)) {
            // An empty stack, or one without custom data, draws nothing for this slot.
            return
        }

        // Get the NBT data that is attached to the ItemStack.
        val customData = wornStack.method_57824(class_9334.field_49628)?.method_57463() ?: return

        // Make sure the NBT data contains a BedrockArmor key.
        if (!customData.method_10545("BedrockArmor")) {
            return
        }

        // Get the BedrockArmor key as a string.
        val bedrockArmorId = customData.method_10558("BedrockArmor") ?: return

        // Get the BedrockArmor from the BedrockArmorRepository.
        val bedrockArmor = BedrockArmorRepository.get(bedrockArmorId) ?: return

        // Only players outside the Ultraspace armor preview look up their equipped cosmetics.
        val equippedCosmetics: EquippedCosmetics? = if (player is class_1657 && !WickeArmorPreview.isRendering(player)) {
            // The lookup is keyed by method_5667(). A player missing from the map yields null, so
            // every piece is drawn.
            EquippedCosmeticsRepository.playerCosmetics[player.method_5667()]
        } else {
            // Non-players and the preview get null, so the isDisabled checks below never skip a
            // piece for them.
            null
        }

        // Get the texture for the armor in this slot.
        val texture = AetherArmorTintTextures.textureFor(bedrockArmor.texture, slot, customData)

        // Render the armor based on the equipment slot.
        // Skip the piece when the wearer has it disabled.
        when (slot) {
            // Each branch checks the wearer's toggle for its ArmorSlot before drawing. The texture
            // above is already resolved even when the piece is then skipped.
            class_1304.field_6169 -> {
                if (equippedCosmetics?.isDisabled(ArmorSlot.HELMET) == true) return
                renderBedrockHead(bedrockArmor, texture, poseStack, buffer, packedLight, ageInTicks)
            }
            class_1304.field_6174 -> {
                if (equippedCosmetics?.isDisabled(ArmorSlot.CHESTPLATE) == true) return
                renderBedrockChest(bedrockArmor, texture, poseStack, buffer, packedLight, ageInTicks)
            }
            class_1304.field_6172 -> {
                if (equippedCosmetics?.isDisabled(ArmorSlot.LEGGINGS) == true) return
                renderBedrockLegs(bedrockArmor, texture, poseStack, buffer, packedLight, ageInTicks)
            }
            class_1304.field_6166 -> {
                if (equippedCosmetics?.isDisabled(ArmorSlot.BOOTS) == true) return
                renderBedrockFeet(bedrockArmor, texture, poseStack, buffer, packedLight, ageInTicks)
            }
            else -> {}
        }
    }

    /**
     * Moves the stack onto the parent model's field_3398 part inside wrap, then renders the Head
     * child. Head armor is the only piece drawn with translucent = true.
     */
    private fun renderBedrockHead(
        armor: BedrockArmor,
        texture: class_2960,
        poseStack: class_4587,
        buffer: class_4597,
        packedLight: Int,
        ageInTicks: Float
    ) = poseStack.wrap {
        method_17165().field_3398.method_22703(poseStack)
        BedrockRenderer.render(
            armor.model, armor, texture, poseStack, buffer, packedLight, ageInTicks,
            translucent = true, child = "Head"
        )
    }

    /**
     * Draws the Body, LeftArm and RightArm children. Each goes in its own wrap block on its own
     * parent part, so each child is placed by the part it belongs to.
     */
    private fun renderBedrockChest(
        armor: BedrockArmor,
        texture: class_2960,
        poseStack: class_4587,
        buffer: class_4597,
        packedLight: Int,
        ageInTicks: Float
    ) {
        poseStack.wrap {
            // field_3391 carries the Body child; field_27433 and field_3401 below carry the left
            // and right arms.
            method_17165().field_3391.method_22703(poseStack)
            BedrockRenderer.render(armor.model, armor, texture, poseStack, buffer, packedLight, ageInTicks, child = "Body")
        }

        poseStack.wrap {
            method_17165().field_27433.method_22703(poseStack)
            BedrockRenderer.render(armor.model, armor, texture, poseStack, buffer, packedLight, ageInTicks, child = "LeftArm")
        }

        poseStack.wrap {
            method_17165().field_3401.method_22703(poseStack)
            BedrockRenderer.render(armor.model, armor, texture, poseStack, buffer, packedLight, ageInTicks, child = "RightArm")
        }
    }

    /**
     * Legs use the same parent parts (field_3397, field_3392) as the feet below, but draw the
     * LeftLeg and RightLeg children.
     */
    private fun renderBedrockLegs(
        armor: BedrockArmor,
        texture: class_2960,
        poseStack: class_4587,
        buffer: class_4597,
        packedLight: Int,
        ageInTicks: Float
    ) {
        poseStack.wrap {
            method_17165().field_3397.method_22703(poseStack)
            BedrockRenderer.render(armor.model, armor, texture, poseStack, buffer, packedLight, ageInTicks, child = "LeftLeg")

        }

        poseStack.wrap {
            method_17165().field_3392.method_22703(poseStack)
            BedrockRenderer.render(armor.model, armor, texture, poseStack, buffer, packedLight, ageInTicks, child = "RightLeg")
        }
    }

    /**
     * Feet follow the leg parts of the parent model, so the foot children are offset by the leg
     * pivots rather than by their own.
     */
    private fun renderBedrockFeet(
        armor: BedrockArmor,
        texture: class_2960,
        poseStack: class_4587,
        buffer: class_4597,
        packedLight: Int,
        ageInTicks: Float
    ) {
        poseStack.wrap {
            method_17165().field_3397.method_22703(poseStack)
            // anchor = LeftLeg makes BedrockRenderer shift by the leg's pivot. Since the stack
            // already sits on the leg part, the foot keeps its place relative to that leg. For
            // example, a LeftLeg pivot of (2, 12, 0) translates the stack by (-0.125, -0.75, 0)
            // before LeftFoot is drawn.
            BedrockRenderer.render(
                armor.model, armor, texture, poseStack, buffer, packedLight, ageInTicks,
                child = "LeftFoot", anchor = "LeftLeg"
            )
        }

        poseStack.wrap {
            method_17165().field_3392.method_22703(poseStack)
            BedrockRenderer.render(
                armor.model, armor, texture, poseStack, buffer, packedLight, ageInTicks,
                child = "RightFoot", anchor = "RightLeg"
            )
        }
    }
}
