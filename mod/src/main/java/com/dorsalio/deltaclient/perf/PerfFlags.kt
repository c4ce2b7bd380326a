/*
 * Holds a global registry of named on/off switches for rendering optimizations, plus mutable
 * tuning values for a distance-ranked crowd tier scheme. Each flag property registers itself in a
 * private list when the object initializes, so the registry order follows declaration order and
 * `all` exposes exactly these flags. Each flag's `enabled` is a public field that changes at
 * runtime. resetAll restores the flags to their defaults, applySaved overlays persisted states by
 * id, and both also set crowdOverride.
 */
package com.dorsalio.deltaclient.perf

object PerfFlags {

    /**
     * Only `enabled` changes after construction. The other properties are fixed metadata, with
     * `id` serving as the key for saved state and byId lookups.
     */
    class Flag(
        val id: String,
        val label: String,
        val backlog: Int,
        val description: String,
        val implemented: Boolean,
        val defaultEnabled: Boolean,
    ) {
        /**
         * Starts at `defaultEnabled`, so a newly built flag is in its default state. As a JvmField
         * it is a bare field, so Java callers read and write it without going through accessors.
         */
        @JvmField var enabled: Boolean = defaultEnabled
    }

    /**
     * Filled only by flag() during object initialization and never removed from, so its size and
     * order match the declarations below.
     */
    private val registry = mutableListOf<Flag>()

    /**
     * The defaults matter for short declarations. A flag given only four arguments is marked not
     * implemented but enabled by default. `also` returns the same instance it registered, so
     * toggling the property and toggling the registry entry change one shared object.
     */
    private fun flag(
        id: String, label: String, backlog: Int, description: String,
        implemented: Boolean = false, defaultEnabled: Boolean = true,
    ): Flag = Flag(id, label, backlog, description, implemented, defaultEnabled).also { registry.add(it) }

    /**
     * Property initializers run in declaration order, which makes this the first entry in the
     * registry and in `all`.
     */
    @JvmField val SHARED_CLOCK_COSMETICS = flag(
        "shared_clock_cosmetics", "Shared-clock cosmetic posing", 30,
        "Pose each animated cosmetic once per frame on a world clock instead of once per wearer.", true,
    )

    /**
     * Passes `implemented` as false positionally and leaves `defaultEnabled` at true, so this flag
     * is on after a reset.
     */
    @JvmField val ARMOR_SINGLE_SETUP = flag(
        "bedrock_armor_single_setup", "Bedrock armor single setup", 31,
        "One model setup per armored player instead of one per limb.", false,
    )

    @JvmField val SKIP_DEFAULT_RESET = flag(
        "skip_default_reset", "Skip reset of never-animated models", 32,
        "Skip PosableModel.setDefault when nothing animated the model since its last reset.", true,
    )

    @JvmField val MEMOIZE_RENDER_TYPES = flag(
        "memoize_render_types", "Memoize cape/elytra/emissive render types", 33,
        "Cache hand-built RenderTypes by texture and flags instead of RenderType.create every frame.", true,
    )

    @JvmField val OVERRIDE_BINARY_SEARCH = flag(
        "override_binary_search", "Binary-search item overrides", 36,
        "Resolve single-property (custom_model_data) item overrides by binary search instead of walking all entries.", true,
    )

    @JvmField val REUSE_RENDER_CONTEXT = flag(
        "reuse_render_context", "Reuse BedrockRenderer RenderContext", 34,
        "Reuse one RenderContext instead of allocating a map per render call.", true,
    )

    @JvmField val REST_POSE_PALETTE = flag(
        "rest_pose_palette", "Reuse rest-pose bones of static models", 61,
        "Build and upload the bone matrices of an unanimated Bedrock model once instead of once per copy (plushies).", true,
    )

    @JvmField val CACHE_BEDROCK_ITEM_DATA = flag(
        "cache_bedrock_item_data", "Cache parsed Bedrock item data", 62,
        "Parse a Bedrock item's model, texture and transform from its NBT once per item instead of every frame.", true,
    )

    @JvmField val RADAR_PORTRAIT_SINGLE_DRAW = flag(
        "radar_portrait_single_draw", "Minimap Pokemon portraits in one draw", 63,
        "Draw a radar portrait and its outline as one draw call instead of nine.", true,
    )

    @JvmField val SKIP_NOOP_ENTITIES = flag(
        "skip_noop_entities", "Skip entities that draw nothing", 64,
        "Interaction boxes, markers and effect clouds skip visibility checks and render dispatch.", true,
    )

    @JvmField val TEXT_BUFFER_PER_RUN = flag(
        "text_buffer_per_run", "One text buffer lookup per run", 65,
        "Reuse the previous character's buffer within a run of text instead of asking the buffer source per glyph.", true,
    )

    @JvmField val SHADER_DECLARED_SAMPLERS = flag(
        "shader_declared_samplers", "Set only declared shader samplers", 67,
        "Before each draw, write only the texture slots the shader declares instead of walking every slot by name.", true,
    )

    @JvmField val PARTICLE_LIGHT_PER_TICK = flag(
        "particle_light_per_tick", "Particle light once per tick", 68,
        "Keep a particle's light value while it stays in the same block within a game tick.", true,
    )

    @JvmField val RADAR_LABELS_BATCHED = flag(
        "radar_labels_batched", "Minimap Pokemon name labels in one pass", 69,
        "Draw every radar name label after the portraits, boxes in one draw and text in another.", true,
    )

    @JvmField val PARTY_OVERLAY_CACHED = flag(
        "party_overlay_cached", "Party overlay drawn from a cached texture", 70,
        "Render Cobblemon's party overlay to a texture about twenty times a second and draw that texture every frame.", true,
    )

    @JvmField val SHOULDER_DATA_CACHE = flag(
        "shoulder_data_cache", "Cache parsed shoulder data", 39,
        "Reuse ShoulderData while the shoulder NBT tag instance is unchanged.", true,
    )

    @JvmField val SHOULDER_RECONFIGURE_ON_CHANGE = flag(
        "shoulder_reconfigure_on_change", "Shoulder reconfigure only on change", 40,
        "Reconfigure the shoulder state only when that player's shoulder data changes.", true,
    )

    @JvmField val SHOULDER_SINGLE_BODY_PASS = flag(
        "shoulder_single_body_pass", "Shoulder single body pass", 41,
        "Drop the duplicate body render before the layer pass.", true,
    )

    @JvmField val CROWD_LOD = flag(
        "crowd_lod", "Crowd mode tier framework", 16,
        "Full / Medium / Low fidelity tiers by distance rank; foundation for the rules below.", true,
    )

    @JvmField val LOD_NAMETAGS = flag(
        "lod_nametags", "Tiered nametags", 17, "Cap nametag distance by tier; hide at Low.", true,
    )

    @JvmField val LOD_COSMETICS = flag(
        "lod_cosmetics", "Tiered cosmetic animation", 18,
        "Low-tier players keep every cosmetic animated on the shared clock with player queries at zero " +
            "(idle), so one Molang pass covers all of them. Hiding is a separate option below.", true,
    )

    /** Visible: Low-tier players render without armor. */
    @JvmField val LOD_BEDROCK_ARMOR = flag(
        "lod_bedrock_armor", "Hide bedrock armor at Low", 19,
        "Visible change: Low-tier players lose bedrock armor. Off by default.", true, false,
    )

    /** Visible: Low-tier players render without capes/elytra. */
    @JvmField val LOD_CAPES = flag(
        "lod_capes", "Hide capes and elytra at Low", 20,
        "Visible change: Low-tier players lose capes. Off by default.", true, false,
    )

    @JvmField val LOD_SHOULDERS = flag(
        "lod_shoulders", "Tiered shoulder animation", 21,
        "Low-tier shoulder Pokemon keep their last pose and re-run the pose machine every 4th " +
            "frame (15 Hz animation). Hiding is a separate option below.", true,
    )

    /** Visible: Low-tier players render without held items. */
    @JvmField val LOD_HELD_ITEMS = flag(
        "lod_held_items", "Hide held items at Low", 22,
        "Visible change: Low-tier players show no held item. Off by default.", true, false,
    )

    /**
     * Takes both parameter defaults: implemented is false and defaultEnabled is true.
     */
    @JvmField val LOD_DISGUISES = flag(
        "lod_disguises", "Tiered disguises", 23, "Frozen pose or vanilla body at Low.",
    )

    @JvmField val LOD_SHADOWS = flag(
        "lod_shadows", "Tiered shadows", 24, "No shadow for non-Full players.", true,
    )

    @JvmField val LOD_SKIN_LAYER = flag(
        "lod_skin_layer", "Tiered second skin layer", 25, "Hidden at Low.",
    )

    /**
     * The named argument skips `implemented`, which stays false, and sets only the default state.
     * This is one of the few flags that is off after resetAll.
     */
    @JvmField val LOD_FAR_CUTOFF = flag(
        "lod_far_cutoff", "Far player cutoff", 26, "Skip players beyond ~80 blocks.",
        defaultEnabled = false,
    )

    @JvmField val LOD_GLINT_TRIMS = flag(
        "lod_glint_trims", "Tiered glint and trims", 27,
        "Skip glint and trim passes for non-Full players.",
    )

    @JvmField val LOD_RADAR_ICONS = flag(
        "lod_radar_icons", "Tiered radar icons", 28, "Cap minimap player icons in crowds.",
    )

    @JvmField val SKIN_UPLOAD_BUDGET = flag(
        "skin_upload_budget", "Skin upload budget", 29,
        "Limit skin texture registrations per frame.",
    )

    @JvmField val GPU_PLAYER_BODIES = flag(
        "gpu_player_bodies", "GPU batched player bodies", 55,
        "Skins copied into a texture array, the player model baked once, every body drawn in one instanced " +
            "draw after the entity loop. Removes one render type switch and flush per player.", true,
    )

    @JvmField val GPU_COSMETICS = flag(
        "gpu_cosmetics", "GPU batched cosmetics", 56,
        "Bedrock cosmetics and bedrock armor as baked meshes with texture arrays; all wearers of a piece " +
            "share one instanced draw after the entity loop.", true,
    )

    @JvmField val GPU_SHOULDERS = flag(
        "gpu_shoulders", "GPU batched shoulder Pokemon", 57,
        "Shoulder Pokemon through the Pokemon GPU pipeline: body and layers in one plan, instanced with " +
            "world Pokemon of the same species.", true,
    )

    @JvmField val GPU_DISGUISES = flag(
        "gpu_disguises", "GPU batched disguises", 58,
        "Disguised players' Pokemon models through the GPU pipeline instead of Cobblemon's two CPU passes.", true,
    )

    @JvmField val GPU_ARMOR = flag(
        "gpu_armor", "GPU batched vanilla armor", 59,
        "Vanilla armor material passes as baked humanoid meshes with texture arrays, instanced per material. " +
            "Trims and glint stay vanilla.", true,
    )

    @JvmField val GPU_HELD_ITEMS = flag(
        "gpu_held_items", "GPU batched item models", 60,
        "Held items, heads and other baked item models as cached quad meshes drawn instanced from a copy of " +
            "the block atlas. Tinted, enchanted and animated items stay vanilla.", true,
    )

    @JvmField val GPU_POKEMON_ITEMS = flag(
        "gpu_pokemon_items", "GPU batched Pokemon-model items", 71,
        "Cobblemon's Pokemon-model items in item frames and displays through the Pokemon batcher. " +
            "Enchanted ones stay on Cobblemon's draw.", true,
    )

    /**
     * Returns the backing list itself under a read-only type, so callers see live contents but
     * cannot add through this reference.
     */
    val all: List<Flag> get() = registry

    /**
     * Does a linear scan and returns the first match. The declared ids are all distinct, so at
     * most one flag can match. An unknown id yields null, which applySaved relies on to drop stale
     * entries.
     */
    fun byId(id: String): Flag? = registry.firstOrNull { it.id == id }

    fun resetAll() {
        // Restores only the flag states. The crowd tuning fields below keep whatever values they
        // currently hold.
        registry.forEach { it.enabled = it.defaultEnabled }
        // Crowd mode returns to automatic together with the flags, so a reset leaves no forced
        // override.
        crowdOverride = CrowdOverride.AUTO
    }

    /** Applies saved flag states; unknown ids are ignored. */
    fun applySaved(saved: Map<String, Boolean>?, crowdMode: String?) {
        // A null map skips this step entirely. Flags missing from the map keep their current value
        // rather than their default, so the result depends on the state before the call. For
        // example, a map holding only "crowd_lod" to false changes just that flag.
        saved?.forEach { (id, enabled) -> byId(id)?.enabled = enabled }
        // Matches enum names case-insensitively, so "on" selects ON. A null, empty or unrecognized
        // string falls back to AUTO rather than keeping the previous override.
        crowdOverride = CrowdOverride.entries
            .firstOrNull { it.name.equals(crowdMode, ignoreCase = true) } ?: CrowdOverride.AUTO
    }

    // ---- crowd framework ---------------------------------------------------

    @JvmField var lodFullCount = 24
    /**
     * These counts are plain mutable fields with no validation in this object. Nothing here keeps
     * lodFullCount at or below lodMediumCount, or relates lodActivateAt to either of them.
     */
    @JvmField var lodMediumCount = 48
    /**
     * Defaults to 40. Like the counts above, it is not touched by resetAll or applySaved.
     */
    @JvmField var lodActivateAt = 40

    /** Per-rule distance thresholds for Medium players. */
    @JvmField var lodNametagMedium = 24.0f
    /**
     * The thresholds are floats that are compared by whatever reads them. This object stores them
     * and never adjusts them.
     */
    @JvmField var lodCosmeticMedium = 32.0f
    /**
     * Smaller than the nametag and cosmetic thresholds by default, but no ordering between the
     * three is enforced.
     */
    @JvmField var lodShoulderMedium = 16.0f

    /** Low-tier rules that DO hide something instead of idling a pose. */
    @JvmField var lodHideCosmeticsAtLow = false
    /**
     * Both hiding options default to false and sit outside the flag registry. As a result they are
     * neither listed in `all` nor restored by resetAll or applySaved.
     */
    @JvmField var lodHideShouldersAtLow = false

    /**
     * Written by resetAll and applySaved, each of which sets AUTO unless a saved name matches ON
     * or OFF.
     */
    @JvmField var crowdOverride = CrowdOverride.AUTO

    /**
     * applySaved parses saved strings against these names, so renaming an entry makes previously
     * saved values fall back to AUTO.
     */
    enum class CrowdOverride { AUTO, ON, OFF }
}
