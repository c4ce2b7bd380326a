/*
 * Gives one named texture layer of selected baked models an emissive, unshaded material and leaves
 * every other quad with ordinary lighting. init registers an after-bake modifier. It looks up the
 * model id in GLOWING_SLOTS, resolves that slot's texture through the bake context and wraps the
 * model in GlowModel. GlowModel reads all quads of the wrapped model once, at construction. It
 * picks a material per quad by comparing the quad's texture with the glowing one and replays the
 * finished mesh for every block.
 */
package dev.delta.deltamod.client;

import java.util.Map;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.api.renderer.v1.Renderer;
import net.fabricmc.fabric.api.renderer.v1.RendererAccess;
import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.fabricmc.fabric.api.renderer.v1.mesh.Mesh;
import net.fabricmc.fabric.api.renderer.v1.mesh.MeshBuilder;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.renderer.v1.model.ForwardingBakedModel;
import net.fabricmc.fabric.api.renderer.v1.render.RenderContext;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_5819;
import net.minecraft.class_777;
import net.minecraft.class_793;

/**
 * Lights a model's glowing texture layer while leaving the rest of it unlit.
 *
 * <p>The baked quads are split <em>by the texture they sample</em>, a fact read
 * from the loaded model. Quads baked against the glowing slot's sprite get
 * emissive geometry; all others keep a plain material.
 */
public final class GlowingLayerModels {
    /** Models whose named texture slot is lit, keyed by model, not block state. */
    private static final Map<class_2960, String> GLOWING_SLOTS =
        Map.of(class_2960.method_60655("delta", "block/firefly_bush"), "cross_emissive");

    private GlowingLayerModels() {}

    public static void init() {
        // Runs in WRAP_PHASE and returns the incoming model untouched whenever a precondition
        // fails, so unlisted models, and setups without a renderer, draw as before.
        ModelLoadingPlugin.register(pluginContext -> pluginContext.modifyModelAfterBake().register(
            ModelModifier.WRAP_PHASE,
            (ModelModifier.AfterBake) (model, context) -> {
                class_2960 id = context.resourceId();
                // The null check comes first because a map built by Map.of throws
                // NullPointerException on get(null).
                String slot = id == null ? null : GLOWING_SLOTS.get(id);
                if (model == null || slot == null || !(context.sourceModel() instanceof class_793 source)) {
                    return model;
                }
                Renderer renderer = RendererAccess.INSTANCE.getRenderer();
                if (renderer == null) {
                    return model;
                }
                class_1058 emissive = context.textureGetter().apply(source.method_24077(slot));
                return new GlowModel(model, renderer, emissive);
            }
        ));
    }

    /**
     * Re-emits each baked quad and gives the ones baked against the glowing
     * sprite an emissive material. Quads are found by the sprite they were baked
     * against, not by rebuilding the model.
     */
    private static final class GlowModel extends ForwardingBakedModel {
        private final Mesh quads;

        private GlowModel(class_1087 base, Renderer renderer, class_1058 glow) {
            super(base);
            // Plain quads keep default ambient occlusion only when the base model's method_4708 is
            // true; otherwise it is forced off, matching how the unwrapped model would look.
            TriState shade = base.method_4708() ? TriState.DEFAULT : TriState.FALSE;
            RenderMaterial plain = renderer.materialFinder().ambientOcclusion(shade).find();
            // Emissive with diffuse shading and ambient occlusion off, so glowing quads ignore
            // both world light and face direction.
            RenderMaterial lit = renderer.materialFinder().emissive(true).disableDiffuse(true)
                .ambientOcclusion(TriState.FALSE).find();
            MeshBuilder builder = renderer.meshBuilder();
            QuadEmitter emitter = builder.getEmitter();
            class_2350[] faces = class_2350.values();

            // One pass per cull direction, plus a final pass for unculled quads.
            for (int i = 0; i <= faces.length; i++) {
                class_2350 cullFace = i == faces.length ? null : faces[i];
                // The base model is queried once with a null state and method_43049(0L).
                // emitBlockQuads ignores its world, state, position and random arguments, so every
                // placement draws this same mesh.
                for (class_777 quad : base.method_4707(null, cullFace, class_5819.method_43049(0L))) {
                    // A quad is glowing when the value reached through this accessor chain on its
                    // method_35788 equals the same value on the glow texture; every other quad
                    // gets the plain material.
                    boolean emissive = quad.method_35788().method_45851().method_45816()
                        .equals(glow.method_45851().method_45816());
                    emitter.fromVanilla(quad, emissive ? lit : plain, cullFace);
                    emitter.emit();
                }
            }
            this.quads = builder.build();
        }

        // Block quads come from the prebuilt mesh, not the wrapped model.
        @Override
        public boolean isVanillaAdapter() {
            return false;
        }

        @Override
        public void emitBlockQuads(class_1920 world, class_2680 state, class_2338 pos, Supplier<class_5819> random, RenderContext context) {
            // Only the prebuilt mesh is output; the wrapped model's own emitBlockQuads is never
            // called, because its quads were already copied in.
            this.quads.outputTo(context.getEmitter());
        }
    }
}
