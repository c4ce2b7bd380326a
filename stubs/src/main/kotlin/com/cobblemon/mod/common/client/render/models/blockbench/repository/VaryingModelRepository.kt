// Stand-in for Cobblemon's model repository for species (models, textures and sprites by species
// and aspects): only the members this mod calls. It holds the sprites the host registers; Cobblemon
// loads them from its resource packs.
package com.cobblemon.mod.common.client.render.models.blockbench.repository

import com.cobblemon.mod.common.client.render.SpriteType
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import net.minecraft.class_2960

object VaryingModelRepository {
    private val sprites = HashMap<Pair<class_2960, SpriteType>, class_2960>()
    private val posers = HashMap<class_2960, PosableModel>()
    private val textures = HashMap<class_2960, class_2960>()

    /** Registers a species' model and texture (the host's part). */
    fun registerPoser(species: class_2960, poser: PosableModel, texture: class_2960) {
        posers[species] = poser
        textures[species] = texture
        resolvers[species] = com.cobblemon.mod.common.client.render.VaryingRenderableResolver()
    }

    /** The species' model; an unknown species has none. */
    fun getPoser(species: class_2960, state: PosableState): PosableModel =
        posers[species] ?: throw IllegalArgumentException("No model for $species")

    /** The species' texture, or null when it has none of its own. */
    fun getTextureNoSubstitute(species: class_2960, state: PosableState): class_2960? = textures[species]

    /** Registers a species' sprite (the host's part). */
    fun registerSprite(species: class_2960, type: SpriteType, texture: class_2960) {
        sprites[species to type] = texture
    }

    /** The species' sprite of this type, or null when it has none. */
    fun getSprite(species: class_2960, state: PosableState, type: SpriteType): class_2960? = sprites[species to type]

    private val layers = HashMap<class_2960, List<com.cobblemon.mod.common.client.render.ModelLayer>>()

    /** The model a species without its own falls back to. */
    val fallback: class_2960 = class_2960.method_60655("cobblemon", "substitute")

    private val resolvers = HashMap<class_2960, com.cobblemon.mod.common.client.render.VaryingRenderableResolver>()

    /** The species that have a model, by species: each registration makes the species a new resolver. */
    val variations: Map<class_2960, com.cobblemon.mod.common.client.render.VaryingRenderableResolver> get() = resolvers

    /** The species' texture. */
    fun getTexture(species: class_2960, state: PosableState): class_2960 =
        textures[species] ?: throw IllegalArgumentException("No texture for $species")

    /** The species' extra model layers (none unless the host registers some). */
    fun getLayers(species: class_2960, state: PosableState): List<com.cobblemon.mod.common.client.render.ModelLayer> =
        layers[species] ?: emptyList()

    // Added for PoserJsonTrim.
    /** The Gson the poser files are read with. */
    val gson: com.google.gson.Gson = com.google.gson.Gson()

    // Added for VaryingModelRepositoryMixin.
    /** The baked part trees of the model files, by file id. */
    val texturedModels: MutableMap<class_2960, com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone> = mutableMapOf()

    /** Reloads the models from the resources: the host registers them instead, so nothing is read here. */
    fun reload(resourceManager: net.minecraft.class_3300) {
    }

    /** Reads a poser file: a model of the class, built on the file's part of the baked tree. */
    fun loadJsonPoser(fileName: String, json: String, poserClass: Class<out PosableModel>): (com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone) -> PosableModel = { bone ->
        com.cobblemon.mod.common.client.render.models.blockbench.JsonModelAdapter.modelPart = bone.children[fileName] ?: bone
        gson.fromJson(json, poserClass)
    }
}
