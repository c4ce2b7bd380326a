/*
 * Draws a prepared battle card as a camera-facing quad above a Pokémon entity that is active in
 * the current client battle. activePokemon checks the entity and finds its battle Pokémon by uuid.
 * render then asks VrBattleCardTextures for that object's texture, so nothing is drawn unless
 * prepare has already drawn a card for it this battle. Distance and line-of-sight checks come
 * next, then four vertices are emitted inside a push/pop of the matrix stack.
 */
package com.dorsalio.deltaclient.vr

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import net.minecraft.class_1921
import net.minecraft.class_239
import net.minecraft.class_3959
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_4597

object VrBattleHealthBars {
    /**
     * This is compared against a squared distance, so cards farther than 64 units are skipped
     * without needing a square root.
     */
    private const val MAX_DISTANCE_SQUARED = 64.0 * 64.0
    private const val HEIGHT_PADDING = 1.1
    /**
     * The quad is 1.4 by 0.4, a 3.5:1 ratio that matches the 140×40 card target, so the texture is
     * not stretched.
     */
    private const val HALF_WIDTH = 0.7f
    private const val HALF_HEIGHT = 0.2f

    internal fun activePokemon(entity: PokemonEntity): ClientBattlePokemon? {
        val client = class_310.method_1551()
        val world = client.field_1687 ?: return null
        val battle = CobblemonClient.battle ?: return null
        // Returns null unless the entity is in the current world and method_8469 returns this same
        // instance. It must also share the battle id and pass the three state checks.
        if (entity.method_37908() !== world ||
            world.method_8469(entity.method_5628()) !== entity ||
            entity.battleId != battle.battleId ||
            entity.method_31481() ||
            !entity.method_5805() ||
            entity.method_5767()
        ) {
            return null
        }

        // Yields the first active battle Pokémon whose uuid matches, or null. textureFor compares
        // this exact object by identity.
        return battle.sides.asSequence()
            .flatMap { it.actors.asSequence() }
            .flatMap { it.activePokemon.asSequence() }
            .mapNotNull { it.battlePokemon }
            .firstOrNull { it.uuid == entity.pokemon.uuid }
    }

    @JvmStatic
    fun render(
        entity: PokemonEntity,
        partialTicks: Float,
        matrices: class_4587,
        buffers: class_4597
    ) {
        if (!VrClientSettings.showBattleHealthBars || !VivecraftBridge.isActive) return

        val client = class_310.method_1551()
        val player = client.field_1724 ?: return
        if (client.field_1690.field_1842) return
        val pokemon = activePokemon(entity) ?: return
        val texture = VrBattleCardTextures.textureFor(pokemon) ?: return
        val camera = client.method_1561().field_4686 ?: return
        // The same height offset is applied again to the matrix stack below, so the quad sits
        // where the ray and distance were checked.
        val anchor = entity.method_30950(partialTicks)
            .method_1031(0.0, entity.method_5829().method_17940() + HEIGHT_PADDING, 0.0)
        if (camera.method_19326().method_1025(anchor) > MAX_DISTANCE_SQUARED) return

        // Skip the card when something blocks the line of sight from the camera
        val visibility = entity.method_37908().method_17742(
            class_3959(
                camera.method_19326(),
                anchor,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                player
            )
        )
        // Any hit type other than field_1333 counts as blocked.
        if (visibility.method_17783() != class_239.class_240.field_1333) return

        // Pairing this with the pop in finally keeps the stack balanced even if drawing throws.
        matrices.method_22903()
        try {
            matrices.method_22904(0.0, entity.method_5829().method_17940() + HEIGHT_PADDING, 0.0)
            // The rotation is applied after the translation, so the quad turns about the anchor
            // point.
            matrices.method_22907(client.method_1561().method_24197())
            val position = matrices.method_23760().method_23761()
            val layer = class_1921.method_23028(texture)
            val vertices = buffers.getBuffer(layer)
            // 15728880 is full brightness
            vertices.method_22918(position, -HALF_WIDTH, -HALF_HEIGHT, 0f)
                .method_39415(-1)
                .method_22913(0f, 0f)
                .method_60803(15728880)
            // The corners go around the quad in one turn, from (−x,−y) to (x,−y) to (x,y) to
            // (−x,y). Each UV matches its corner, so u runs 0→1 left to right and v runs 0→1 as y
            // rises.
            vertices.method_22918(position, HALF_WIDTH, -HALF_HEIGHT, 0f)
                .method_39415(-1)
                .method_22913(1f, 0f)
                .method_60803(15728880)
            vertices.method_22918(position, HALF_WIDTH, HALF_HEIGHT, 0f)
                .method_39415(-1)
                .method_22913(1f, 1f)
                .method_60803(15728880)
            vertices.method_22918(position, -HALF_WIDTH, HALF_HEIGHT, 0f)
                .method_39415(-1)
                .method_22913(0f, 1f)
                .method_60803(15728880)
        } finally {
            matrices.method_22909()
        }
    }
}
