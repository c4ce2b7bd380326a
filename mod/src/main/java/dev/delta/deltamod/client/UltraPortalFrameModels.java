/*
 * Adds a glowing eye overlay on top of two lit portal-frame models. After baking, each matched
 * model is wrapped in EyeModel. EyeModel copies the quads drawn with the "side" texture,
 * retextures them to "eye_overlay" and pushes them slightly outward, then gives them a
 * translucent, emissive material at full light. At render time the wrapped model emits first and
 * the overlay mesh after it. findEyeLayer lets other client code get the base model and the
 * overlay mesh separately.
 */
package dev.delta.deltamod.client;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.api.renderer.v1.Renderer;
import net.fabricmc.fabric.api.renderer.v1.RendererAccess;
import net.fabricmc.fabric.api.renderer.v1.material.BlendMode;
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

public final class UltraPortalFrameModels {
    /**
     * Both the standard and the horizontal lit variants are wrapped; any other model id passes
     * through unchanged.
     */
    private static final class_2960 FILLED_MODEL = class_2960.method_60655("delta", "block/ultra_portal_frame_lit");
    private static final class_2960 FILLED_HORIZONTAL_MODEL = class_2960.method_60655("delta", "block/ultra_portal_frame_lit_horizontal");
    /**
     * Distance each overlay vertex moves along the quad's method_3358 direction, 1/1024 or about
     * 0.00098, so the copy sits just in front of the face it duplicates rather than in the same
     * plane.
     */
    private static final float SURFACE_OFFSET = 1.0F / 1024.0F;

    private UltraPortalFrameModels() {
    }

    /**
     * Pairs the wrapped model with its overlay mesh so a caller can draw the two separately.
     */
    public record EyeLayer(class_1087 base, Mesh overlay) {}

    public static EyeLayer findEyeLayer(class_1087 model) {
        // Returns null for any model not wrapped here, including a matched model left bare because
        // no renderer was available.
        return model instanceof EyeModel eyes ? new EyeLayer(eyes.getWrappedModel(), eyes.eyes) : null;
    }

    public static void init() {
        ModelLoadingPlugin.register(pluginContext -> pluginContext.modifyModelAfterBake().register(
            ModelModifier.WRAP_PHASE,
            (ModelModifier.AfterBake) (model, context) -> {
                // Returns the incoming model when it is null, when its id is neither lit variant,
                // or when its source is not a class_793 whose texture slots can be looked up.
                if (model == null
                    || (!FILLED_MODEL.equals(context.resourceId()) && !FILLED_HORIZONTAL_MODEL.equals(context.resourceId()))
                    || !(context.sourceModel() instanceof class_793 source)) {
                    return model;
                }
                Renderer renderer = RendererAccess.INSTANCE.getRenderer();
                if (renderer == null) {
                    return model;
                }
                // Both textures come from the source model's named slots: side selects which quads
                // are copied and eye_overlay supplies their new UVs.
                class_1058 side = context.textureGetter().apply(source.method_24077("side"));
                class_1058 overlay = context.textureGetter().apply(source.method_24077("eye_overlay"));
                return new EyeModel(model, renderer, side, overlay);
            }));
    }

    private static final class EyeModel extends ForwardingBakedModel {
        private final Mesh eyes;

        private EyeModel(class_1087 base, Renderer renderer, class_1058 side, class_1058 overlay) {
            super(base);
            // Translucent so the overlay's transparent pixels leave the frame visible; color index
            // disabled so block tinting does not recolor the eyes.
            RenderMaterial material = renderer.materialFinder()
                .blendMode(BlendMode.TRANSLUCENT)
                .emissive(true)
                .disableDiffuse(true)
                .ambientOcclusion(TriState.FALSE)
                .disableColorIndex(true)
                .find();
            MeshBuilder builder = renderer.meshBuilder();
            QuadEmitter emitter = builder.getEmitter();

            for (int i = 0; i <= class_2350.values().length; i++) {
                class_2350 cullFace = i == class_2350.values().length ? null : class_2350.values()[i];
                for (class_777 quad : base.method_4707(null, cullFace, class_5819.method_43049(0L))) {
                    // Only quads textured with side are copied; every other quad adds nothing to
                    // the overlay.
                    if (!quad.method_35788().method_45851().method_45816().equals(side.method_45851().method_45816())) {
                        continue;
                    }

                    // fromVanilla loads the quad's geometry, UVs and cull face into the emitter,
                    // and the loop below edits all four vertices in place before emit.
                    emitter.fromVanilla(quad, material, cullFace);
                    class_2350 normal = quad.method_3358();
                    for (int vertex = 0; vertex < 4; vertex++) {
                        // Remap the side sprite's UVs onto the overlay sprite and lift the quad off the surface.
                        float u = (emitter.u(vertex) - side.method_4594()) / (side.method_4577() - side.method_4594());
                        float v = (emitter.v(vertex) - side.method_4593()) / (side.method_4575() - side.method_4593());
                        // Example: with side's method_4594 at 0.25 and method_4577 at 0.5, a u of
                        // 0.375 normalizes to 0.5, and an overlay spanning 0.5 to 0.75 maps it to
                        // 0.625; v is mapped the same way.
                        emitter.uv(
                            vertex,
                            overlay.method_4594() + u * (overlay.method_4577() - overlay.method_4594()),
                            overlay.method_4593() + v * (overlay.method_4575() - overlay.method_4593()));
                        // A quad whose direction components are (0, 1, 0) rises by about 0.00098
                        // on y and keeps its x and z.
                        emitter.pos(
                            vertex,
                            emitter.x(vertex) + normal.method_10148() * SURFACE_OFFSET,
                            emitter.y(vertex) + normal.method_10164() * SURFACE_OFFSET,
                            emitter.z(vertex) + normal.method_10165() * SURFACE_OFFSET);
                        // Full block and sky light.
                        emitter.color(vertex, -1).lightmap(vertex, 15728880);
                    }
                    emitter.emit();
                }
            }

            this.eyes = builder.build();
        }

        @Override
        public boolean isVanillaAdapter() {
            return false;
        }

        @Override
        public void emitBlockQuads(class_1920 world, class_2680 state, class_2338 pos, Supplier<class_5819> random, RenderContext context) {
            // The overlay goes to the same emitter right after the wrapped model's quads, for
            // every block.
            this.wrapped.emitBlockQuads(world, state, pos, random, context);
            this.eyes.outputTo(context.getEmitter());
        }
    }

}
