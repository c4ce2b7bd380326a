/*
 * Builds and caches the chain layout of each cosmetic model by walking the named part tree under a
 * root bone. get looks up the current posable and reuses a cached build only while that posable
 * instance is unchanged. Otherwise it calls build, which poses the parts and turns each qualifying
 * child of the root into a chain through buildChain, makeJoint and the tip finders. The cache and
 * the failure set are shared state that only invalidate clears.
 */
package com.dorsalio.deltaclient.cosmetic.physics

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.bedrock.BedrockAnimationRepository
import com.dorsalio.deltaclient.bedrock.BedrockModelRepository
import com.dorsalio.deltaclient.bedrock.SimplePosableState
import net.minecraft.class_2960
import net.minecraft.class_630
import org.joml.Quaternionf
import org.joml.Vector3f
import kotlin.math.abs

/**
 * Extracts the physics-enabled chains of cosmetic models, caching per model.
 *
 * Each build resets the posable's parts to defaults, optionally applies the given animation at
 * time zero, and reads every cube-bearing child bone of the root bone as a chain. The parts are
 * reset to defaults again afterwards. Models that yield no chains are remembered and skipped.
 */
object TailChainModels {
    /** Name prefix of locator bones. */
    private const val LOCATOR_PREFIX = "internal_locator__"

    /** A built model together with the posable it was built from. */
    private class Entry(val posable: PosableModel, val model: TailChainModel)
    private val cache = HashMap<class_2960, Entry>()
    /**
     * One pose state is reused for every animation run in build.
     */
    private val poseState = SimplePosableState()
    /** Models whose build yielded no chains or failed. */
    private val failed = HashSet<class_2960>()

    /**
     * The model's chains (built against the currently loaded posable), or null when it has none.
     * A cached build is reused only while the repository still returns the same posable.
     */
    fun get(model: class_2960, animation: class_2960?, rootBone: String): TailChainModel? {
        val posable = BedrockModelRepository.poseableModelOf(model) ?: return null
        /**
         * Identity comparison means a posable reloaded as a new instance forces a rebuild even for
         * the same id.
         */
        cache[model]?.let { if (it.posable === posable) return it.model }
        cache -= model // stale build of a model that has since reloaded
        /**
         * Failures are keyed by id, not posable, so a failed model stays skipped across reloads
         * until invalidate runs.
         */
        if (model in failed) return null

        /**
         * A thrown exception is logged and handled like an empty result, so the model is recorded
         * as failed and not retried.
         */
        val built = try {
            build(posable, animation, rootBone)
        } catch (e: Exception) {
            DeltaClient.getLogger().error("Failed to extract tail chains from $model; rendering it without physics", e)
            null
        }
        if (built == null) { failed += model; return null }
        cache[model] = Entry(posable, built)
        return built
    }

    /**
     * Clearing both sets makes the next get rebuild every model and retry every failed one.
     */
    fun invalidate() {
        cache.clear()
        failed.clear()
    }

    private fun build(posable: PosableModel, animation: class_2960?, rootBone: String): TailChainModel? {
        val root = posable.relevantPartsByName[rootBone] ?: run {
            DeltaClient.getLogger().warn("Physics cosmetic model has no '$rootBone' bone (bones: ${posable.relevantPartsByName.keys.take(12)})")
            return null
        }
        posable.context = RenderContext()
        // Defaults are set before reading so poses left from rendering don't leak into the offsets
        // and rotations read, and again in finally so this animation pose is undone even if
        // reading throws.
        posable.setDefault()
        try {
            // An id that resolves to no animation leaves the parts in their default pose.
            animation?.let { BedrockAnimationRepository.getAnimation(it)?.run(posable, poseState, 0F, 0F, 0F, 0F, 1F) }
            // Each qualifying child of the root starts its own chain; mapNotNull drops chains for
            // which no tip is found.
            val chains = root.field_3661.entries
                .filter { (name, child) -> isChainBone(name) && hasCubesDeep(child) }
                .mapNotNull { (name, first) -> buildChain(name, first) }
            // Returning null instead of an empty model makes get record the model as failed.
            return if (chains.isEmpty()) null else TailChainModel(root, chains)
        } finally {
            posable.setDefault()
        }
    }

    /**
     * Locator and `%` names never become chain links; `%` children are folded into their parent's
     * cubes by ownCubes instead.
     */
    private fun isChainBone(name: String) = !name.startsWith(LOCATOR_PREFIX) && !name.startsWith("%")

    /** Whether the bone itself or any of its chain-bone descendants holds cube geometry. */
    private fun hasCubesDeep(part: class_630): Boolean {
        if (ownCubes(part).isNotEmpty()) return true
        // Recursion only passes through chain-bone names, so cubes that exist only under a locator
        // don't count.
        return part.field_3661.any { (name, child) -> isChainBone(name) && hasCubesDeep(child) }
    }

    /** The part's own cubes plus those of its `%`-prefixed children. */
    private fun ownCubes(part: class_630): List<class_630.class_628> = part.field_3663 +
        part.field_3661.entries.filter { it.key.startsWith("%") }.flatMap { it.value.field_3663 }

    /**
     * The chain hanging off [first]: follows the first cube-bearing chain bone below each bone,
     * grouping bones with a zero offset into the preceding joint. Returns null when no tip can be
     * found.
     */
    private fun buildChain(name: String, first: class_630): TailChain? {
        // Group the chain by neutral offset: each non-zero offset starts a joint.
        val joints = ArrayList<TailJoint>()
        // A group gathers consecutive bones that share one joint; groupOffset is the offset of the
        // bone that opened it.
        var group = mutableListOf(first)
        var groupOffset = Vector3f(first.field_3657, first.field_3656, first.field_3655) / 16F
        var current = first
        while (true) {
            // Only the first qualifying child is followed, so any sibling branches are not part of
            // this chain.
            val next = current.field_3661.entries
                .firstOrNull { (cName, child) -> isChainBone(cName) && hasCubesDeep(child) }?.value
            if (next == null) break
            // An offset of (0, 0.00005, 0) sums below 1E-4, so that bone merges into the current
            // joint; (0, 0, -4) closes the group and opens a joint at (0, 0, -0.25).
            if (abs(next.field_3657) + abs(next.field_3656) + abs(next.field_3655) < 1E-4F) {
                group += next
            } else {
                joints += makeJoint(group, groupOffset)
                group = mutableListOf(next)
                groupOffset = Vector3f(next.field_3657, next.field_3656, next.field_3655) / 16F
            }
            current = next
        }
        // The final group is flushed here and is also the only scope searched for the tip and
        // taken for its radius.
        joints += makeJoint(group, groupOffset)
        if (joints.isEmpty()) return null
        // Prefer an offset marker below the last group; otherwise fall back to its farthest cube.
        val tip = tipFromMarker(group) ?: tipFromCubes(group) ?: return null
        return TailChain(name, joints, tip, joints.last().radius)
    }

    /**
     * The offset of a marker child of [group]'s bones, searched deepest-first: either a cube-free
     * chain bone or an `internal_locator__…tip` bone, in both cases with a non-zero offset.
     */
    private fun tipFromMarker(group: List<class_630>): Vector3f? {
        // Searches from the deepest bone of the group upward, and the first bone holding a
        // qualifying marker wins.
        for (part in group.asReversed()) {
            // Because && binds tighter than ||, the non-zero-offset test applies to both kinds of
            // marker.
            val marker = part.field_3661.entries.firstOrNull { (cName, child) ->
                (isChainBone(cName) && !hasCubesDeep(child) || cName.startsWith(LOCATOR_PREFIX) && cName.endsWith("tip")) &&
                    abs(child.field_3657) + abs(child.field_3656) + abs(child.field_3655) > 1E-4F
            }?.value ?: continue
            return Vector3f(marker.field_3657, marker.field_3656, marker.field_3655) / 16F
        }
        return null
    }

    private fun makeJoint(group: List<class_630>, offset: Vector3f): TailJoint {
        val rotation = Quaternionf()
        // Multiplying in group order makes a merged group act as one joint carrying the combined
        // rotation of all its bones.
        for (part in group) {
            rotation.mul(Quaternionf().rotationZYX(part.field_3674, part.field_3675, part.field_3654))
        }
        // Collision radius = the narrowest cube half-width (of X and Y extents) in the group.
        var radius = 0F
        for (part in group) for (cube in ownCubes(part)) {
            // A cube spanning -1 to 1 on X and -2 to 2 on Y gives min(2, 4) / 2 / 16 = 0.0625.
            val halfWidth = minOf(cube.field_3648 - cube.field_3645, cube.field_3647 - cube.field_3644) / 2F / 16F
            // Zero doubles as "unset", so a group without cubes ends with radius 0.
            radius = if (radius == 0F) halfWidth else minOf(radius, halfWidth)
        }
        return TailJoint(group, offset, rotation, radius)
    }

    /** Without a marker the cube reaching farthest along z marks the tip. */
    private fun tipFromCubes(group: List<class_630>): Vector3f? {
        // The group's own cubes are scanned with those of its `%` children; a group with none
        // returns null, which makes buildChain return null.
        val cube = group.flatMap { ownCubes(it) }.maxByOrNull { it.field_3646 }
            ?: return null
        // The tip sits at the centre of the cube's X and Y extents at its field_3646 value,
        // divided by 16.
        return Vector3f(
            (cube.field_3645 + cube.field_3648) / 2F,
            (cube.field_3644 + cube.field_3647) / 2F,
            cube.field_3646,
        ) / 16F
    }
}
