// Stand-in for Cobblemon's PosableModel (a model that is posed and animated): only the members this
// mod calls. Its parts hold no geometry here.
package com.cobblemon.mod.common.client.render.models.blockbench

import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext

open class PosableModel(val rootPart: Bone) {
    /** The context the model is drawn with. */
    var context: RenderContext = RenderContext()

    /** Poses the parts for the state and the entity's motion: there are no animations here. */
    open fun applyAnimations(
        entity: Any?,
        state: PosableState,
        limbSwing: Float,
        limbSwingAmount: Float,
        ageInTicks: Float,
        headYaw: Float,
        headPitch: Float,
    ) {
    }

    /** Puts the parts back in their rest pose. */
    open fun setDefault() {
    }

    /** The model's poses, by name. */
    val poses: MutableMap<String, com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose> = LinkedHashMap()

    /** Draws the posed parts into the consumer. */
    open fun render(
        context: RenderContext,
        matrices: net.minecraft.class_4587,
        vertexConsumer: net.minecraft.class_4588,
        packedLight: Int,
        packedOverlay: Int,
        color: Int,
    ) {
        rootPart.render(context, matrices, vertexConsumer, packedLight, packedOverlay, color)
    }

    /** Runs the action with the model's extra layers drawn into the buffers. */
    fun withLayerContext(
        buffers: net.minecraft.class_4597,
        state: PosableState?,
        layers: Iterable<com.cobblemon.mod.common.client.render.ModelLayer>,
        action: () -> Unit,
    ) {
        action()
    }

    /** The parts by name that animations can move. */
    var relevantPartsByName: Map<String, net.minecraft.class_630> = emptyMap()

    /** The rest transformations of the parts setDefault restores. */
    val defaultPositions: MutableList<com.cobblemon.mod.common.client.render.models.blockbench.pose.ModelPartTransformation> = mutableListOf()

    /** The parts the model always puts at fixed transformations. */
    var transformedParts: Array<com.cobblemon.mod.common.client.render.models.blockbench.pose.ModelPartTransformation> = emptyArray()

    /** Puts the entity's type values into the context. */
    open fun setupEntityTypeContext(entity: net.minecraft.class_1297?) {
        context.put(RenderContext.ENTITY, entity)
    }

    /** The pose the state is in, set to the first pose when it names none of the model's. */
    open fun validatePose(entity: com.cobblemon.mod.common.entity.PosableEntity?, state: PosableState): com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose {
        val current = state.currentPose?.let { poses[it] }
        if (current != null) return current
        val first = poses.values.first()
        state.setPose(first.poseName)
        return first
    }

    /** Updates the model's locators for the entity: the model has none here. */
    open fun updateLocators(entity: net.minecraft.class_1297?, state: PosableState) {
    }

    // Added for the Pokemon batcher (render.pokemon).
    /** The model's locators, or null when it has none. */
    @JvmField
    var locatorAccess: LocatorAccess? = null

    /** Tint applied to every part: red, green, blue and alpha, 0..1. */
    var red: Float = 1f
    var green: Float = 1f
    var blue: Float = 1f
    var alpha: Float = 1f

    /** The render layer for an extra texture layer, built by makeLayer. */
    open fun getLayer(texture: net.minecraft.class_2960, emissive: Boolean, translucent: Boolean, translucentCull: Boolean): net.minecraft.class_1921 =
        makeLayer(net.minecraft.class_4668.class_4683(texture, false, false), emissive, translucent, translucentCull)

    /** Builds the render layer for a texture phase with the layer's mode. */
    open fun makeLayer(texture: net.minecraft.class_4668.class_4683, emissive: Boolean, translucent: Boolean, translucentCull: Boolean): net.minecraft.class_1921 =
        net.minecraft.class_1921.method_24049(
            "cobblemon_layer", net.minecraft.class_290.field_1580, net.minecraft.class_293.class_5596.field_27382, 256, true, translucent,
            net.minecraft.class_1921.class_4688.method_23598().method_34577(texture).method_23617(false),
        )

    // Added for the disguise renderer.
    /** The model's one-shot animations by name, each started fresh from its factory. */
    val namedAnimations: MutableMap<String, () -> com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation> = LinkedHashMap()

    /** The first pose of this type, or null. */
    fun getPose(type: com.cobblemon.mod.common.entity.PoseType): com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose? =
        poses.values.firstOrNull { type in it.poseTypes }

    /** The first suitable pose of this type, else the first pose. */
    fun getFirstSuitablePose(state: PosableState, type: com.cobblemon.mod.common.entity.PoseType): com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose =
        poses.values.firstOrNull { type in it.poseTypes && it.isSuitable(state) } ?: poses.values.first()

    /** Moves the state to the pose (no transition is blended here). */
    fun moveToPose(state: PosableState, pose: com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose) {
        state.setPose(pose.poseName)
    }

    /** A new instance of the named animation, or null when the model has none of that name. */
    fun getAnimation(state: PosableState, name: String, runtime: com.bedrockk.molang.runtime.MoLangRuntime): com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation? =
        namedAnimations[name]?.invoke()
}
