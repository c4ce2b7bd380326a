package dev.delta.deltamod.blocks

import com.mojang.serialization.MapCodec

import dev.delta.deltamod.blockentity.DeltaBlockEntities
import dev.delta.deltamod.blockentity.GemChestBlockEntity
import dev.delta.deltamod.ditto.DittoBlock

import java.util.Optional

import net.minecraft.class_1258
import net.minecraft.class_1269
import net.minecraft.class_1657
import net.minecraft.class_1661
import net.minecraft.class_1703
import net.minecraft.class_1937
import net.minecraft.class_2246
import net.minecraft.class_2281
import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_2586
import net.minecraft.class_2591
import net.minecraft.class_2595
import net.minecraft.class_2680
import net.minecraft.class_3222
import net.minecraft.class_3908
import net.minecraft.class_3965
import net.minecraft.class_4732
import net.minecraft.class_4970
import net.minecraft.class_5558

/**
 * A gem chest (ruby, sapphire or opal): a chest backed by a [GemChestBlockEntity] of its variant
 * whose double form opens the menu of [GemChestDoubleMenuProvider]. Only Delta clients may open it.
 */
class GemChestBlock(properties: class_4970.class_2251, val variant: Variant) :
    class_2281(properties, { variant.blockEntityType }), DittoBlock {

    override fun method_53969(): MapCodec<out class_2281> = CODEC

    override fun method_10123(pos: class_2338, state: class_2680): class_2586 =
        GemChestBlockEntity(pos, state, variant)

    // The factory of the variant's block entity type.
    fun newBlockEntity(pos: class_2338, state: class_2680): GemChestBlockEntity =
        GemChestBlockEntity(pos, state, variant)

    // Ticks only on the client, to animate the lid.
    override fun <T : class_2586> method_31645(level: class_1937, state: class_2680, type: class_2591<T>): class_5558<T>? =
        if (level.field_9236) method_31618(type, variant.blockEntityType,
            class_5558<class_2595> { tickLevel, tickPos, tickState, tickEntity ->
                class_2595.method_31670(tickLevel, tickPos, tickState, tickEntity)
            })
        else null

    // Picks the single or double chest menu for this position.
    @Suppress("DEPRECATION")
    override fun method_17454(state: class_2680, level: class_1937, pos: class_2338): class_3908? =
        @Suppress("DEPRECATION")
        this.method_24167(state, level, pos, false)
            .apply<Optional<class_3908>>(menuProviderCombiner)
            .orElse(null)

    // A non-Delta client can't show the menu, so the server doesn't open it for them.
    protected override fun method_55766(
        state: class_2680, level: class_1937, pos: class_2338, player: class_1657,
        hit: class_3965,
    ): class_1269 {
        // Only the server checks; a profile without the property, or with any other value, counts
        // as non-Delta. Returning the pass result here skips super, so the menu never opens.
        if (!level.field_9236 && player is class_3222 && !isDeltaClient(player)) {
            return class_1269.field_5811
        }
        return super.method_55766(state, level, pos, player, hit)
    }

    /**
     * Turns the chest lookup into a menu provider: two halves share one combined container, a
     * single half is its own provider, and no chest gives an empty result that becomes null.
     */
    private val menuProviderCombiner =
        object : class_4732.class_3923<class_2595, Optional<class_3908>> {
            override fun method_17465(first: class_2595, second: class_2595): Optional<class_3908> {
                // Both halves are wrapped as one inventory, with the first half's slots ahead
                // of the second's.
                val container = class_1258(first, second)
                return Optional.of(GemChestDoubleMenuProvider(this@GemChestBlock, container))
            }

            override fun method_17464(single: class_2595): Optional<class_3908> = Optional.of(single)

            override fun method_24174(): Optional<class_3908> = Optional.empty()
        }


    override fun getVanillaBlockState(state: class_2680): class_2680 {
        return class_2246.field_10085.method_9564()
    }

    companion object {
        /**
         * Decoding builds the block as a ruby chest, through the constructor that takes the properties.
         */
        val CODEC: MapCodec<GemChestBlock> = class_2281.method_54094 { properties -> GemChestBlock(properties, Variant.RUBY) }

        // A player counts as a Delta client when their profile carries "deltaclient" = "true".
        private fun isDeltaClient(player: class_3222): Boolean =
            player.method_7334().properties.get("deltaclient").firstOrNull()?.value() == "true"
    }

    /** The gem of a chest: its block entity type and the translation key of its title. */
    enum class Variant(val translationKey: String) {
        RUBY("container.delta.ruby_chest"),
        SAPPHIRE("container.delta.sapphire_chest"),
        OPAL("container.delta.opal_chest");

        val blockEntityType: class_2591<GemChestBlockEntity>
            get() = when (this) {
                RUBY -> DeltaBlockEntities.RUBY_CHEST
                SAPPHIRE -> DeltaBlockEntities.SAPPHIRE_CHEST
                OPAL -> DeltaBlockEntities.OPAL_CHEST
            }
    }
}
