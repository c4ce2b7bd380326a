/*
 * Reads tail chains from a posed cosmetic model's bone tree and caches one result per model id.
 * get builds through build, which poses the shared model and calls extract. extract starts one
 * chain at each eligible child of the root, and buildChain walks down it, grouping bones into
 * joints through makeJoint and finding the tip. A cache entry is reused only while the repository
 * still returns the same PosableModel instance. A model that fails once stays failed until
 * invalidate clears both sets.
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
import kotlin.math.absoluteValue

/**
 * Tail chains extracted from physics cosmetic models, cached by model id and checked against the
 * [PosableModel] instance the repository currently holds for that id.
 */
internal object TailChainModels {

    private const val LOCATOR_PREFIX = "internal_locator__"

    /**
     * Keeps the instance the chain was read from, so get can compare identity against what the
     * repository returns now.
     */
    private class Entry(val posable: PosableModel, val model: TailChainModel)

    private val cache = HashMap<class_2960, Entry>()
    /**
     * One pose state is shared by every build; it is passed to the animation run and never reset
     * here.
     */
    private val poseState = SimplePosableState()
    /**
     * Ids that threw or yielded no chain, so they are not rebuilt on every call.
     */
    private val failed = HashSet<class_2960>()

    /**
     * The tail chain of [model], or `null` when it has none or the model is absent. [animation] is
     * applied before extraction so the chain is read from that pose; `null` reads the default pose.
     */
    fun get(model: class_2960, animation: class_2960?, rootBone: String): TailChainModel? {
        val posable = BedrockModelRepository.poseableModelOf(model) ?: return null
        val cached = cache[model]
        if (cached != null && cached.posable === posable) return cached.model // a repository reload hands over a fresh instance
        /**
         * The cache is keyed only by model id, so whatever animation and rootBone the first
         * successful call passed decide the cached chain.
         */
        cache.remove(model)
        if (model in failed) return null

        val built = try {
            build(posable, animation, rootBone)
        } catch (e: Exception) {
            // The cosmetic still renders without motion.
            DeltaClient.logger.error("Failed to extract tail chains from $model; rendering it without physics", e)
            null
        }
        /**
         * A thrown exception and a null result both land here and mark the id as failed.
         */
        if (built == null) {
            failed.add(model)
            return null
        }
        cache[model] = Entry(posable, built)
        return built
    }

    /** Drop every cached chain and every recorded failure. */
    fun invalidate() {
        cache.clear()
        failed.clear()
    }

    private fun build(posable: PosableModel, animation: class_2960?, rootBone: String): TailChainModel? {
        val root = posable.relevantPartsByName[rootBone] ?: run {
            DeltaClient.logger.warn("Physics cosmetic model has no '$rootBone' bone (bones: ${posable.relevantPartsByName.keys.take(12)})")
            return null
        }
        // Reset to the default pose, then apply the animation's first frame so the chain is read
        // from that pose.
        posable.context = RenderContext() // fresh context
        posable.setDefault()
        try {
            animation?.let {
                BedrockAnimationRepository.getAnimation(it)?.run(posable, poseState, 0F, 0F, 0F, 0F, 1F)
            }
            // If extract throws, the finally block still restores the default pose before the
            // exception reaches get.
            return extract(root)
        } finally {
            // Leave the shared instance in its default pose for whatever renders it next.
            posable.setDefault()
        }
    }

    /** Every chain hanging off [root], or `null` when there is none. */
    internal fun extract(root: class_630): TailChainModel? {
        // Each child of root that passes isChainBone and has cubes somewhere below starts its own
        // chain; children whose buildChain returns null are dropped.
        val chains = root.field_3661.entries.filter { isChainBone(it.key) && hasCubesDeep(it.value) }
            .mapNotNull { (name, first) -> buildChain(name, first) }
        if (chains.isEmpty()) return null
        return TailChainModel(root, chains)
    }

    /** Locator bones and `%`-prefixed bones are not chain segments. */
    private fun isChainBone(name: String) = !name.startsWith(LOCATOR_PREFIX) && !name.startsWith("%")

    /** Whether [bone] or any chain bone below it carries cubes. */
    private fun hasCubesDeep(bone: class_630): Boolean {
        // Recursion descends only through chain bones, so locator and `%` subtrees count only
        // through ownCubes.
        if (ownCubes(bone).isNotEmpty()) return true
        return bone.field_3661.any { (name, child) -> isChainBone(name) && hasCubesDeep(child) }
    }

    /** A bone's own cubes, plus those of its `%`-prefixed children. */
    private fun ownCubes(bone: class_630): List<class_630.class_628> = bone.field_3663 + bone.field_3661
        .filter { it.key.startsWith("%") }
        .flatMap { it.value.field_3663 }

    /**
     * Read a chain starting at [first], following the first chain child with cubes below each bone.
     * A bone sitting at its parent's pivot is folded into the current [TailJoint]; any other bone
     * starts a new one. The tip comes from a marker bone, or failing that from the cubes.
     */
    private fun buildChain(name: String, first: class_630): TailChain? {
        val joints = ArrayList<TailJoint>()
        // The bones of the joint currently being accumulated, and that joint's pivot offset in blocks.
        var group = mutableListOf(first)
        // Offsets are divided by 16, so a pivot offset of (0, 0, 8) becomes 0.5 blocks along Z.
        var groupOffset = Vector3f(first.field_3657, first.field_3656, first.field_3655).div(16F)
        var bone = first
        while (true) {
            // When several children qualify, only the first in entry order continues the chain,
            // and the others are ignored.
            val next = bone.field_3661.entries
                .firstOrNull { isChainBone(it.key) && hasCubesDeep(it.value) }
                ?.value
            if (next == null) {
                val tip = tipFromMarker(group) ?: tipFromCubes(group) ?: return null
                // The tip is passed as the hinge direction only when earlier joints exist, so a
                // one-joint chain never gets a hinge.
                joints.add(makeJoint(group, groupOffset, if (joints.isNotEmpty()) tip else null))
                return TailChain(name, joints, tip, joints.last().radius)
            }
            bone = next
            val offset = Vector3f(bone.field_3657, bone.field_3656, bone.field_3655)
            when {
                // An offset whose absolute components sum below 1e-4 pixels counts as the same
                // pivot, so that bone's rotation is merged into the current group.
                offset.x.absoluteValue + offset.y.absoluteValue + offset.z.absoluteValue < 1e-4F -> group.add(bone) // no offset: same joint
                else -> {
                    val nextOffset = offset.div(16F)
                    // While joints is still empty this passes null, so the first joint of every
                    // chain has no hinge.
                    joints.add(makeJoint(group, groupOffset, if (joints.isNotEmpty()) nextOffset else null))
                    group = mutableListOf(bone)
                    groupOffset = nextOffset
                }
            }
        }
    }

    /**
     * The offset of the first tip marker found, searching [group] from its deepest bone: a chain
     * bone without cubes or an `internal_locator__…tip` bone, either with a non-zero offset.
     */
    private fun tipFromMarker(group: List<class_630>): Vector3f? {
        // asReversed makes the deepest bone of the group win; a marker with a zero offset is
        // skipped because it would give no direction.
        val marker = group.asReversed().firstNotNullOfOrNull { g ->
            g.field_3661.entries.firstOrNull { (childName, child) ->
                ((isChainBone(childName) && !hasCubesDeep(child)) ||
                    (childName.startsWith(LOCATOR_PREFIX) && childName.endsWith("tip")))
                    && child.field_3657.absoluteValue + child.field_3656.absoluteValue + child.field_3655.absoluteValue > 1e-4F
            }?.value
        } ?: return null
        return Vector3f(marker.field_3657, marker.field_3656, marker.field_3655).div(16F)
    }

    private fun makeJoint(group: List<class_630>, offset: Vector3f, nextOffset: Vector3f?): TailJoint {
        val full = Quaternionf()
        // The rotations are multiplied in group order from the first bone to the last, so the
        // combined rotation applies the outer bone's rotation first.
        group.forEach { full.mul(Quaternionf().rotationZYX(it.field_3674, it.field_3675, it.field_3654)) }
        // Radius from the group's own cubes (including those under `%` bones): half the smaller of
        // width and height, in blocks; a zero radius is replaced by the next cube's.
        val cubes = group.flatMap { ownCubes(it) }
        var radius = 0F
        for (cube in cubes) {
            // A cube with differences of 4 and 2 between its bounds gives min(4, 2) / 2 / 16 =
            // 0.0625 blocks.
            val r = minOf(cube.field_3648 - cube.field_3645, cube.field_3647 - cube.field_3644) / 2F / 16F
            // The zero check means a later non-zero cube replaces an earlier zero radius, while a
            // zero after a non-zero radius still becomes the minimum.
            radius = if (radius == 0F) r else minOf(radius, r)
        }
        val hinge = nextOffset?.let { paneHinge(cubes, it) }
        return TailJoint(group, offset, full, radius, hinge)
    }

    /**
     * The hinge axis of a flat pane: the axis the joint's cubes are all flat along, crossed with
     * [direction] and normalized. `null` when the cubes aren't all flat along one axis or the cross
     * product vanishes.
     */
    private fun paneHinge(cubes: List<class_630.class_628>, direction: Vector3f): Vector3f? {
        if (cubes.isEmpty()) return null
        val normal = when {
            // The X check comes first, so cubes that are flat along several axes take X.
            cubes.all { it.field_3648 - it.field_3645 < 1e-3F } -> Vector3f(1F, 0F, 0F) // flat in X
            cubes.all { it.field_3647 - it.field_3644 < 1e-3F } -> Vector3f(0F, 1F, 0F) // flat in Y
            cubes.all { it.field_3646 - it.field_3643 < 1e-3F } -> Vector3f(0F, 0F, 1F) // flat in Z
            else -> return null
        }
        val hinge = normal.cross(direction)
        // Example: flat in X with direction (0, 0, 0.5) gives (1, 0, 0) × (0, 0, 0.5) = (0, -0.5,
        // 0), normalized to (0, -1, 0).
        return hinge.takeIf { it.lengthSquared() > 1e-8F }?.normalize()
    }

    /** Only when the chain carries no tip marker at all. */
    private fun tipFromCubes(group: List<class_630>): Vector3f? {
        // The centre of the far face of the cube reaching furthest along +Z.
        val tip = group.flatMap { ownCubes(it) }.maxByOrNull { it.field_3646 } ?: return null
        // For a cube spanning 0..2 and 0..4 on the first two axes and reaching 8 on the third, the
        // tip is (1, 2, 8) / 16 = (0.0625, 0.125, 0.5).
        return Vector3f(
            (tip.field_3645 + tip.field_3648) / 2F,
            (tip.field_3644 + tip.field_3647) / 2F,
            tip.field_3646,
        ).div(16F)
    }
}
