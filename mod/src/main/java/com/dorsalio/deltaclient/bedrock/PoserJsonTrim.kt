/*
 * Returns a factory that parses a poser's JSON into the given model class, bound to one child of
 * the supplied root bone. The child is the one named by the JSON's "rootBone" when it exists,
 * otherwise the child named fileName, otherwise the first child whose key contains
 * "internal_locator__". If none of these matches, first throws NoSuchElementException. After
 * deserialization, each pose takes its map key as poseName.
 */
package com.dorsalio.deltaclient.bedrock

import com.cobblemon.mod.common.client.render.models.blockbench.JsonModelAdapter
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository
import com.google.gson.JsonObject

object PoserJsonTrim {
    /**
     * The JSON string is parsed again on every call of the returned lambda, and
     * JsonModelAdapter.modelPart is assigned before the model is deserialized.
     */
    @JvmStatic
    fun lightPoser(fileName: String, json: String, poserClass: Class<out PosableModel>): (Bone) -> PosableModel = { bone ->
        val jsonObject = VaryingModelRepository.gson.fromJson(json, JsonObject::class.java)
        val rootBoneNameElement = jsonObject.getAsJsonPrimitive("rootBone")
        val modelPart = if (rootBoneNameElement != null && bone.children[rootBoneNameElement.asString] != null)
            bone.children[rootBoneNameElement.asString]!!
        else
            bone.children[fileName] ?: bone.children.entries.first { it.key.contains("internal_locator__") }.value
        JsonModelAdapter.modelPart = modelPart
        val model = VaryingModelRepository.gson.fromJson(jsonObject, poserClass)
        model.poses.forEach { (poseName, pose) -> pose.poseName = poseName }
        model
    }
}
