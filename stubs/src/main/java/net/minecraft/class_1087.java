// Stand-in for Minecraft's class_1087 (a baked model): only the members this mod calls.
package net.minecraft;

public interface class_1087 {
    /** Whether the model is lit from the side (like a block) rather than flat. */
    boolean method_24304();

    /** Whether the model is drawn by code rather than from quads. */
    default boolean method_4713() {
        return false;
    }

    /** The model's quads on a face (null: the unculled ones). */
    default java.util.List<class_777> method_4707(class_2680 state, class_2350 face, class_5819 random) {
        return java.util.List.of();
    }

    /** The model's display transforms: none by default. */
    default class_809 method_4709() {
        return class_809.field_4301;
    }

    // Added for GlowingLayerModels, UltraPortalFrameModels: Fabric's block quad emission.
    /** Whether the model is lit with ambient occlusion. */
    default boolean method_4708() {
        return true;
    }

    /** Whether the model draws its quads as the game would. */
    default boolean isVanillaAdapter() {
        return true;
    }

    /** Emits the model's quads for a block, each with its cull face. */
    default void emitBlockQuads(class_1920 world, class_2680 state, class_2338 pos, java.util.function.Supplier<class_5819> random,
                                net.fabricmc.fabric.api.renderer.v1.render.RenderContext context) {
        java.util.List<class_2350> faces = new java.util.ArrayList<>(java.util.Arrays.asList(class_2350.values()));
        faces.add(null);
        for (class_2350 face : faces) {
            for (class_777 quad : method_4707(state, face, random.get())) context.getEmitter().fromVanilla(quad, null, face).emit();
        }
    }
}
