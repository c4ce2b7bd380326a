/*
 * Loads the Bedrock animation files (`models/bedrock/animations/<path>.animation.json`) on every
 * resource reload and keeps each animation by `<namespace>:<animation name>`. A channel given as
 * one value becomes a MoLang bone value; a channel given by times becomes keyframes. An animation
 * is per player when one of its values reads a query or variable other than the animation clock,
 * so it can't be shared between players on one clock.
 */
package com.dorsalio.deltaclient.bedrock

import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimation
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimationKeyFrame
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockBoneTimeline
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockBoneValue
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockKeyFrameBoneValue
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.InterpolationType
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.MolangBoneValue
import com.cobblemon.mod.common.util.asExpression
import com.dorsalio.deltaclient.DeltaClient
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import net.minecraft.class_2960
import net.minecraft.class_3300

/** The Bedrock animations loaded from the resources, by animation id. */
object BedrockAnimationRepository {
    private const val DIRECTORY = "models/bedrock/animations"
    private const val SUFFIX = ".animation.json"
    private val PER_PLAYER_READ = Regex("""\b(q|query|v|variable|c|context)\.(?!anim_time\b|life_time\b)\w+""")

    private var animations = HashMap<class_2960, BedrockAnimation>()
    private var perPlayer = HashSet<class_2960>()

    /** Replaces every animation with those found in [resourceManager]. */
    fun loadAnimations(resourceManager: class_3300) {
        val loaded = HashMap<class_2960, BedrockAnimation>()
        val loadedPerPlayer = HashSet<class_2960>()
        resourceManager.forEachBedrockJson(DIRECTORY, SUFFIX, "Bedrock animations") { file, json ->
            for ((name, value) in json.getAsJsonObject("animations").entrySet()) {
                val id = class_2960.method_60655(file.method_12836(), name)
                loaded[id] = animation(name, value.asJsonObject)
                if (PER_PLAYER_READ.containsMatchIn(value.toString())) loadedPerPlayer.add(id)
            }
        }
        animations = loaded
        perPlayer = loadedPerPlayer
        DeltaClient.logger.info("Loaded ${animations.size} Bedrock animations")
    }

    /** The animation with this id, or `null`. */
    fun getAnimation(id: class_2960): BedrockAnimation? = animations[id]

    /** Whether the animation reads per-player state, so each player needs their own clock. */
    fun isPerPlayer(id: class_2960): Boolean = id in perPlayer

    private fun animation(name: String, json: JsonObject): BedrockAnimation {
        val timelines = LinkedHashMap<String, BedrockBoneTimeline>()
        json.getAsJsonObject("bones")?.entrySet()?.forEach { (bone, channels) ->
            val channel = channels.asJsonObject
            timelines[bone] = BedrockBoneTimeline(value(channel["position"]), value(channel["rotation"]), value(channel["scale"]))
        }
        return BedrockAnimation(
            name,
            json["loop"]?.let { it.isJsonPrimitive && it.asString == "true" } ?: false,
            json["animation_length"]?.asDouble ?: 0.0,
            timelines,
        )
    }

    /** A channel: one value for all times, or keyframes by time; `null` when absent. */
    private fun value(json: JsonElement?): BedrockBoneValue? = when {
        json == null -> null
        json.isJsonObject -> BedrockKeyFrameBoneValue().also { frames ->
            for ((time, frame) in json.asJsonObject.entrySet()) {
                val seconds = time.toDouble()
                frames[seconds] = if (frame.isJsonObject) {
                    val keyFrame = frame.asJsonObject
                    val post = vector(keyFrame["post"] ?: keyFrame["pre"])
                    BedrockAnimationKeyFrame(
                        seconds,
                        vector(keyFrame["pre"] ?: keyFrame["post"]),
                        post,
                        if (keyFrame["lerp_mode"]?.asString == "catmullrom") InterpolationType.SMOOTH else InterpolationType.LINEAR,
                    )
                } else {
                    BedrockAnimationKeyFrame(seconds, vector(frame))
                }
            }
        }
        else -> vector(json)
    }

    /** Three MoLang values; a single value stands for all three. */
    private fun vector(json: JsonElement): MolangBoneValue {
        val parts = if (json.isJsonArray) json.asJsonArray.map { it.asString } else List(3) { json.asString }
        return MolangBoneValue(parts[0].asExpression(), parts[1].asExpression(), parts[2].asExpression())
    }
}
