/*
 * Keeps two client-visible render settings for a placed marker block: a model yaw in degrees and
 * an optional species id. Both setters normalize their input, mark the entity as changed and, on
 * the server, send a block update so the update tag and packet carry the new values to clients.
 * Loading runs the saved values through the same normalizers, so stored data can never put the
 * fields outside their rules.
 */
package dev.delta.deltamod.blockentity

import dev.delta.deltamod.blocks.DungeonMarkerBlock
import net.minecraft.class_2338
import net.minecraft.class_2487
import net.minecraft.class_2586
import net.minecraft.class_2596
import net.minecraft.class_2602
import net.minecraft.class_2622
import net.minecraft.class_2680
import net.minecraft.class_7225

/**
 * Stores the Delta-specific render settings for a placed [DungeonMarkerBlock][dev.delta.deltamod.blocks.DungeonMarkerBlock].
 *
 * [yaw] is the model heading in degrees. It's seeded from the placed `facing`
 * (only horizontal facings map to a yaw; vertically-facing markers get 0).
 *
 * [alphaSpecies] stores an optional species id, kept in world data.
 */
class DungeonMarkerBlockEntity(
    pos: class_2338,
    state: class_2680,
) : class_2586(DeltaBlockEntities.DUNGEON_MARKER, pos, state) {

    /**
     * The model's facing in degrees, normalized to [0, 360).
     * Only horizontal facings map to a yaw; vertically-facing markers get 0 (upright).
     */
    var yaw: Float = normalizeYaw(
        state.method_11654(DungeonMarkerBlock.FACING)
            .takeIf { it.method_10166().method_10179() }
            ?.method_10144() ?: 0f,
    )
        private set

    /** Empty means no species is set. */
    var alphaSpecies: String = ""
        private set

    /**
     * Unlike applyAlphaSpecies, this always marks the entity as changed and sends an update, even
     * when the normalized yaw equals the current one.
     */
    fun applyYaw(value: Float) {
        yaw = normalizeYaw(value)
        method_5431()
        val serverLevel = field_11863 ?: return
        if (!serverLevel.field_9236) {
            serverLevel.method_8413(method_11016(), method_11010(), method_11010(), 2)
        }
    }

    fun applyAlphaSpecies(value: String) {
        val normalized = normalizeAlphaSpecies(value)
        // Compares after normalization. For example, " Wolf " while "wolf" is already set returns
        // here with no save and no update.
        if (alphaSpecies == normalized) return
        alphaSpecies = normalized
        method_5431()
        val serverLevel = field_11863 ?: return
        if (!serverLevel.field_9236) {
            serverLevel.method_8413(method_11016(), method_11010(), method_11010(), 2)
        }
    }

    override fun method_11007(tag: class_2487, registries: class_7225.class_7874) {
        super.method_11007(tag, registries)
        tag.method_10548("Yaw", yaw)
        // An empty species is left out of the tag. On load, the missing key reads as empty, which
        // keeps the field unset.
        if (alphaSpecies.isNotEmpty()) {
            tag.method_10582("AlphaSpecies", alphaSpecies)
        }
    }

    override fun method_11014(tag: class_2487, registries: class_7225.class_7874) {
        super.method_11014(tag, registries)
        // A missing Yaw reads as 0. Normalizing here also turns a non-finite or out-of-range saved
        // value into one in [0, 360).
        yaw = normalizeYaw(tag.method_10583("Yaw"))
        alphaSpecies = normalizeAlphaSpecies(tag.method_10558("AlphaSpecies"))
    }

    override fun method_16887(registries: class_7225.class_7874): class_2487 =
        class_2487().also { method_11007(it, registries) }

    override fun method_38235(): class_2596<class_2602> = class_2622.method_38585(this)

    companion object {
        private const val MAX_ALPHA_SPECIES_LENGTH = 64
        private val ALPHA_SPECIES_PATTERN = Regex("[a-z0-9_-]*")

        // Kotlin's % keeps the dividend's sign, so negatives are shifted up. For example, -90
        // gives -90 and then 270, 725 gives 5, and NaN or infinity give 0.
        fun normalizeYaw(value: Float): Float {
            if (!value.isFinite()) return 0f
            val mod = value % 360f
            return if (mod < 0f) mod + 360f else mod
        }

        fun normalizeAlphaSpecies(value: String): String {
            // Trims, lowercases and cuts to 64 characters before matching. " Wolf_Alpha " becomes
            // "wolf_alpha", while "wolf alpha" fails the pattern because of the space and becomes
            // empty. An empty input matches, since the pattern allows zero characters.
            val normalized = value.trim().lowercase().take(MAX_ALPHA_SPECIES_LENGTH)
            return if (normalized.matches(ALPHA_SPECIES_PATTERN)) normalized else ""
        }
    }
}
