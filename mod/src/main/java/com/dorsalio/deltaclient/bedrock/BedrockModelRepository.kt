/*
 * Loads the Bedrock geometry files (`models/bedrock/models/<path>.geo.json`) on every resource
 * reload and keeps, per model id (`<namespace>:<path>.geo`), the baked part tree and a posable twin
 * that shares its parts. Bones become parts named after them, with pivots relative to the parent's
 * pivot; a rotated cube becomes a `%bone%N` child part and a locator an `internal_locator__name`
 * child, the names FaceUvPatcher and TailChainModels look for.
 */
package com.dorsalio.deltaclient.bedrock

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel
import com.cobblemon.mod.common.client.render.models.blockbench.pose.ModelPartTransformation
import com.dorsalio.deltaclient.DeltaClient
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.EnumSet
import net.minecraft.class_2350
import net.minecraft.class_2960
import net.minecraft.class_3300
import net.minecraft.class_630

/** The Bedrock models loaded from the resources, by model id. */
object BedrockModelRepository {
    private const val DIRECTORY = "models/bedrock/models"
    private const val SUFFIX = ".geo.json"

    private var models = HashMap<class_2960, class_630>()
    private var posables = HashMap<class_2960, PosableModel>()

    /** Replaces every model with those found in [resourceManager]. */
    fun reload(resourceManager: class_3300) {
        val loadedModels = HashMap<class_2960, class_630>()
        val loadedPosables = HashMap<class_2960, PosableModel>()
        resourceManager.forEachBedrockJson(DIRECTORY, SUFFIX, "Bedrock model") { id, json ->
            val parts = LinkedHashMap<String, class_630>()
            val root = bake(json, parts)
            loadedModels[id] = root
            loadedPosables[id] = BedrockPosableModel(root, parts)
        }
        models = loadedModels
        posables = loadedPosables
        BedrockArmorRepository.reload(models.keys)
        DeltaClient.logger.info("Loaded ${models.size} Bedrock models")
    }

    /** The baked part tree of [model]; its children are the top-level bones. */
    fun modelOf(model: class_2960): class_630? = models[model]

    /** The posable twin of [model], posing the same parts [modelOf] draws. */
    fun poseableModelOf(model: class_2960): PosableModel? = posables[model]

    private class Bone(val json: JsonObject, val pivot: FloatArray, val children: LinkedHashMap<String, class_630> = LinkedHashMap())

    /** The pivot top-level bones are placed against: the model's origin sits 24 pixels up. */
    private val ORIGIN = floatArrayOf(0F, 24F, 0F)

    /** Builds the part tree of the first geometry in [json], filling [parts] by bone name. */
    private fun bake(json: JsonObject, parts: MutableMap<String, class_630>): class_630 {
        val geometry = json.getAsJsonArray("minecraft:geometry")[0].asJsonObject
        // The texture size the cubes' UVs are laid out on; a geometry without one maps as 16×16.
        val description = geometry.getAsJsonObject("description")
        val texture = floatArrayOf(description?.get("texture_width")?.asFloat ?: 16F, description?.get("texture_height")?.asFloat ?: 16F)
        val bones = LinkedHashMap<String, Bone>()
        geometry.getAsJsonArray("bones")?.forEach {
            val bone = it.asJsonObject
            bones[bone["name"].asString] = Bone(bone, floats(bone["pivot"]))
        }
        // Children are built before their parent, so each bone's child map is complete when it
        // is baked.
        val childrenOf = bones.keys.groupBy { bones.getValue(it).json["parent"]?.asString }
        fun build(name: String, parentPivot: FloatArray): class_630 {
            val bone = bones.getValue(name)
            childrenOf[name]?.forEach { bone.children[it] = build(it, bone.pivot) }
            return bakeBone(name, bone, parentPivot, texture).also { parts[name] = it }
        }
        val top = LinkedHashMap<String, class_630>()
        bones.filterValues { bone -> bone.json["parent"]?.asString.let { it == null || it !in bones } }.keys
            .forEach { top[it] = build(it, ORIGIN) }
        return class_630(mutableListOf(), top)
    }

    /** Turns a Bedrock position (y up, x to the left) into model space relative to [origin]. */
    private fun local(point: FloatArray, origin: FloatArray) =
        floatArrayOf(origin[0] - point[0], origin[1] - point[1], point[2] - origin[2])

    private fun bakeBone(name: String, bone: Bone, parentPivot: FloatArray, texture: FloatArray): class_630 {
        val cubes = ArrayList<class_630.class_628>()
        var rotatedIndex = 0
        bone.json.getAsJsonArray("cubes")?.forEach {
            val cube = it.asJsonObject
            if (cube.has("rotation")) {
                // A rotated cube turns about its own pivot, so it sits in a child part of its own.
                val cubePivot = if (cube.has("pivot")) floats(cube["pivot"]) else bone.pivot
                val child = class_630(mutableListOf(cube(cube, cubePivot, texture)), LinkedHashMap())
                place(child, local(cubePivot, bone.pivot), floats(cube["rotation"]))
                bone.children["%$name%${rotatedIndex++}"] = child
            } else {
                cubes.add(cube(cube, bone.pivot, texture))
            }
        }
        bone.json.getAsJsonObject("locators")?.entrySet()?.forEach { (locator, value) ->
            val offset = if (value.isJsonObject) value.asJsonObject["offset"] else value
            val child = class_630(mutableListOf(), LinkedHashMap())
            place(child, local(floats(offset), bone.pivot), FloatArray(3))
            bone.children["internal_locator__$locator"] = child
        }
        val part = class_630(cubes, bone.children)
        place(part, local(bone.pivot, parentPivot), floats(bone.json["rotation"]))
        return part
    }

    /** A cube of [json] in the space of a part pivoting at [pivot], its box UVs on a [texture] of that size. */
    private fun cube(json: JsonObject, pivot: FloatArray, texture: FloatArray): class_630.class_628 {
        val origin = floats(json["origin"])
        val size = floats(json["size"])
        // The far corner in Bedrock space becomes the lowest corner once x and y are flipped.
        val corner = local(floatArrayOf(origin[0] + size[0], origin[1] + size[1], origin[2]), pivot)
        val uv = (json["uv"] as? JsonArray)?.let { intArrayOf(it[0].asInt, it[1].asInt) } ?: IntArray(2)
        return class_630.class_628(uv[0], uv[1], corner[0], corner[1], corner[2], size[0], size[1], size[2],
            0F, 0F, 0F, false, texture[0], texture[1], EnumSet.allOf(class_2350::class.java))
    }

    /** Sets the part's pivot and its rotation, given in degrees about Bedrock's axes. */
    private fun place(part: class_630, pivot: FloatArray, rotation: FloatArray) {
        part.field_3657 = pivot[0]
        part.field_3656 = pivot[1]
        part.field_3655 = pivot[2]
        part.field_3654 = Math.toRadians(-rotation[0].toDouble()).toFloat()
        part.field_3675 = Math.toRadians(-rotation[1].toDouble()).toFloat()
        part.field_3674 = Math.toRadians(rotation[2].toDouble()).toFloat()
    }

    /** Three numbers of a JSON array; a missing array reads as zeros. */
    private fun floats(element: JsonElement?): FloatArray =
        (element as? JsonArray)?.let { array -> FloatArray(3) { array[it].asFloat } } ?: FloatArray(3)

    /** A posable model over the baked parts; [setDefault] puts each part back where it was loaded. */
    private class BedrockPosableModel(root: class_630, parts: Map<String, class_630>) : PosableModel(root) {
        private val restState = SimplePosableState()

        init {
            relevantPartsByName = parts
            parts.values.forEach { defaultPositions.add(ModelPartTransformation(it)) }
        }

        override fun setDefault() {
            defaultPositions.forEach { it.apply(restState, 1F) }
        }
    }
}
