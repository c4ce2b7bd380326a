/*
 * Swaps the baked models of configured ore blocks for a wrapper that redraws each ore using the
 * textures of the block it sits in. At model bake, ids listed in the CaveOreSprites snapshot are
 * wrapped when a Fabric renderer exists. At render time the wrapper finds the host state, then
 * bakes and caches one mesh pair per ore, host and shader-mode key. It emits that pair with the
 * host's tint, and any failing step falls back to the original model. A pair is either one
 * composite texture or a solid host layer plus a cutout overlay lifted slightly off the surface.
 */
package dev.delta.deltamod.client.ore;

import dev.delta.deltamod.world.ore.CaveOreMaterials;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.blockview.v2.FabricBlockView;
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
import net.minecraft.class_1047;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1087;
import net.minecraft.class_1920;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_6880;
import net.minecraft.class_777;
import net.minecraft.class_7923;

public final class CaveOreModels {
    /**
     * One 1024th of a block; pushes the overlay out along the face normal so it does not fight the
     * base layer for depth.
     */
    private static final float OVERLAY_OFFSET = 1f / 1024f;

    private CaveOreModels() {
    }

    public static void init() {
        ModelLoadingPlugin.register(plugin -> plugin.modifyModelAfterBake()
                .register(ModelModifier.WRAP_PHASE, (ModelModifier.AfterBake) (model, context) -> {
                    // Each wrapped model keeps the snapshot read here and uses it for every later
                    // lookup and bake.
                    CaveOreSprites.Snapshot sprites = CaveOreSprites.snapshot();
                    if (model == null || context.resourceId() == null || !sprites.models().contains(context.resourceId()))
                        return model;
                    Renderer renderer = RendererAccess.INSTANCE.getRenderer();
                    return renderer == null ? model : new OreModel(model, renderer, sprites);
                }));
    }

    /**
     * Cache key; shaderLayers is part of it because shader mode changes the layout bake produces.
     */
    private record Key(class_2680 ore, class_2680 host, boolean shaderLayers) {
    }

    /**
     * base is solid and may keep the host tint index; overlay is cutout, untinted, and empty when
     * a composite is used.
     */
    private record Layers(Mesh base, Mesh overlay) {
    }

    private static final class OreModel extends ForwardingBakedModel {
        private final Renderer renderer;
        private final CaveOreSprites.Snapshot sprites;
        private final RenderMaterial solid;
        private final RenderMaterial cutout;
        /**
         * An empty Optional marks a pair that cannot be baked, so it is not tried again.
         */
        private final ConcurrentHashMap<Key, Optional<Layers>> meshes = new ConcurrentHashMap<>();

        OreModel(class_1087 base, Renderer renderer, CaveOreSprites.Snapshot sprites) {
            super(base);
            this.renderer = renderer;
            this.sprites = sprites;
            solid = renderer.materialFinder().blendMode(BlendMode.SOLID).disableColorIndex(true).find();
            cutout = renderer.materialFinder().blendMode(BlendMode.CUTOUT_MIPPED).disableColorIndex(true).find();
        }

        @Override
        public boolean isVanillaAdapter() {
            // Returning false makes the renderer call emitBlockQuads instead of taking the quads
            // directly.
            return false;
        }

        @Override
        public void emitBlockQuads(class_1920 view, class_2680 state, class_2338 pos, Supplier<class_5819> random, RenderContext context) {
            class_310 client = class_310.method_1551();
            class_638 level = client.field_1687;
            CaveOreSprites.Ore definition = sprites.ores().get(class_7923.field_41175.method_10221(state.method_26204()));
            // Falls back when there is no world, the block is not a configured ore, host lookup is
            // inactive for this view, or shaders are unsupported.
            if (level == null || definition == null || !CaveOreHostClient.isActive(view)
                    || CaveOreShaderContext.unsupportedShaders()) {
                wrapped.emitBlockQuads(view, state, pos, random, context);
                return;
            }
            class_2680 host = CaveOreHostClient.host(view, pos, state);
            // With no recorded host, one is resolved from the biome, read from the view when it
            // carries biomes and otherwise from the world.
            if (host == null) {
                class_6880<class_1959> biome = view instanceof FabricBlockView fabricView && fabricView.hasBiomes()
                        ? fabricView.getBiomeFabric(pos) : level.method_23753(pos);
                host = CaveOreMaterials.resolveFallback(view, pos, state, biome);
            }
            // Also falls back if the client's world changed while the host was being resolved.
            if (host == null || host.method_26215() || client.field_1687 != level) {
                wrapped.emitBlockQuads(view, state, pos, random, context);
                return;
            }
            Key key = new Key(state, host, CaveOreShaderContext.active());
            Optional<Layers> cached = meshes.get(key);
            if (cached == null) {
                // The cache stops accepting new keys at 512; new pairs then render plainly while
                // cached ones keep working.
                if (meshes.size() >= 512) {
                    wrapped.emitBlockQuads(view, state, pos, random, context);
                    return;
                }
                // computeIfAbsent bakes a key at most once even when render threads race for it.
                cached = meshes.computeIfAbsent(key, ignored -> bake(state, key.host(), definition, key.shaderLayers()));
            }
            if (cached.isEmpty()) {
                wrapped.emitBlockQuads(view, state, pos, random, context);
                return;
            }
            Layers layers = cached.get();
            class_2680 actualHost = host;
            // Applies the host block's tint to tinted base quads, then clears their tint index.
            context.pushTransform(quad -> {
                int tintIndex = quad.colorIndex();
                if (tintIndex >= 0) {
                    int tint = client.method_1505().method_1697(actualHost, view, pos, tintIndex);
                    if (tint != -1) {
                        for (int vertex = 0; vertex < 4; vertex++)
                            quad.color(vertex, multiply(quad.color(vertex), tint));
                    }
                    // Clearing the index leaves the tint already baked into the vertex colours, so
                    // the renderer applies none of its own.
                    quad.colorIndex(-1);
                }
                return true;
            });
            try {
                // Only the base goes through the tint transform and shader context; popping in
                // finally keeps the transform stack balanced if output throws.
                CaveOreShaderContext.run(() -> layers.base().outputTo(context.getEmitter()));
            } finally {
                context.popTransform();
            }
            // The overlay skips the transform; bake already cleared its tint index.
            layers.overlay().outputTo(context.getEmitter());
        }

        /**
         * Takes exactly one quad per side from both models. Any side that is not a full cube face,
         * an unmapped or missing texture, or any quad without a cull face yields an empty result,
         * so the block keeps its own model.
         */
        private Optional<Layers> bake(class_2680 ore, class_2680 host, CaveOreSprites.Ore definition, boolean shaderLayers) {
            class_310 client = class_310.method_1551();
            class_1087 hostModel = client.method_1541().method_3349(host);
            class_1059 atlas = client.method_1554().method_24153(class_1059.field_5275);
            MeshBuilder baseBuilder = renderer.meshBuilder();
            MeshBuilder overlayBuilder = renderer.meshBuilder();
            for (class_2350 face : class_2350.values()) {
                // Seed 0 makes random model variants resolve the same way on every bake.
                List<class_777> oreFaces = wrapped.method_4707(ore, face, class_5819.method_43049(0L));
                List<class_777> hostFaces = hostModel.method_4707(host, face, class_5819.method_43049(0L));
                if (oreFaces.size() != 1 || hostFaces.size() != 1)
                    return Optional.empty();
                class_777 oreFace = oreFaces.getFirst();
                class_777 hostFace = hostFaces.getFirst();
                if (!cubeFace(oreFace, face) || !cubeFace(hostFace, face)) return Optional.empty();
                // The definition maps the ore face's texture id to its overlay texture.
                class_2960 overlayId = definition.textures()
                        .get(oreFace.method_35788().method_45851().method_45816());
                if (overlayId == null) return Optional.empty();
                class_1058 overlay = atlas.method_4608(overlayId);
                if (missing(overlay)) return Optional.empty();
                class_2960 compositeId = sprites.composites().get(
                        new CaveOreSprites.Pair(overlayId, hostFace.method_35788().method_45851().method_45816()));
                class_1058 composite = compositeId == null ? null : atlas.method_4608(compositeId);
                // Two layers are used when shaders are active, the host face is tinted (so the
                // tint never reaches ore pixels), or no usable composite exists; otherwise one
                // untinted composite quad.
                if (shaderLayers || hostFace.method_3360() || composite == null || missing(composite)) {
                    emit(baseBuilder.getEmitter(), hostFace, face, hostFace.method_35788(), solid, 0f, true);
                    emit(overlayBuilder.getEmitter(), hostFace, face, overlay, cutout, OVERLAY_OFFSET, false);
                } else {
                    emit(baseBuilder.getEmitter(), hostFace, face, composite, solid, 0f, false);
                }
            }
            // Quads with no cull face would be dropped by this mesh, so their presence rejects the
            // bake.
            if (!wrapped.method_4707(ore, null, class_5819.method_43049(0L)).isEmpty()
                    || !hostModel.method_4707(host, null, class_5819.method_43049(0L)).isEmpty())
                return Optional.empty();
            return Optional.of(new Layers(baseBuilder.build(), overlayBuilder.build()));
        }
    }

    /**
     * Copies a vanilla quad, remaps its UVs from its own sprite to target, offsets it along the
     * face normal and sets white vertex colour; a u 25% across the source lands 25% across target.
     */
    private static void emit(QuadEmitter emitter, class_777 geometry, class_2350 face, class_1058 target,
                             RenderMaterial material, float normalOffset, boolean preserveTintIndex) {
        class_1058 source = geometry.method_35788();
        emitter.fromVanilla(geometry, material, face);
        if (!preserveTintIndex) emitter.colorIndex(-1);
        for (int vertex = 0; vertex < 4; vertex++) {
            float normU = (emitter.u(vertex) - source.method_4594()) / (source.method_4577() - source.method_4594());
            float normV = (emitter.v(vertex) - source.method_4593()) / (source.method_4575() - source.method_4593());
            emitter.uv(vertex,
                    target.method_4594() + normU * (target.method_4577() - target.method_4594()),
                    target.method_4593() + normV * (target.method_4575() - target.method_4593()));
            emitter.pos(vertex,
                    emitter.x(vertex) + face.method_10148() * normalOffset,
                    emitter.y(vertex) + face.method_10164() * normalOffset,
                    emitter.z(vertex) + face.method_10165() * normalOffset);
            emitter.color(vertex, 0xffffffff);
        }
        emitter.emit();
    }

    private static boolean missing(class_1058 sprite) {
        // A sprite whose id is the missing-texture id means the atlas has no texture for the
        // requested id.
        return sprite.method_45851().method_45816().equals(class_1047.method_4539());
    }

    /**
     * Scales each RGB channel by the tint and keeps color's alpha; channel 200 under tint 128
     * gives 200*128/255 = 100 after integer division.
     */
    private static int multiply(int color, int tint) {
        return (color & 0xff000000)
                | ((((color >>> 16) & 255) * ((tint >>> 16) & 255) / 255) << 16)
                | ((((color >>> 8) & 255) * ((tint >>> 8) & 255) / 255) << 8)
                | ((color & 255) * (tint & 255) / 255);
    }

    // True when the quad faces the given direction and lies flat on that side of the unit cube.
    private static boolean cubeFace(class_777 quad, class_2350 face) {
        if (quad.method_3358() != face) return false;
        int[] data = quad.method_3357();
        // Vertex data holds four vertices of stride ints each, the first three being x, y and z
        // stored as float bits.
        int stride = data.length / 4;
        if (stride < 3) return false;
        int axis = face.method_10166().ordinal();
        // Faces pointing in the positive direction lie at 1, negative ones at 0.
        float boundary = face.method_10171() == class_2350.class_2352.field_11056 ? 1f : 0f;
        for (int vertex = 0; vertex < 4; vertex++) {
            for (int component = 0; component < 3; component++) {
                float coordinate = Float.intBitsToFloat(data[vertex * stride + component]);
                // Within 0.0001, the coordinate on the face's axis must equal the boundary and the
                // others must be 0 or 1, so a full block face passes but a slab top at y 0.5
                // fails.
                if (!Float.isFinite(coordinate)
                        || Math.abs(coordinate - (component == axis ? boundary : Math.round(coordinate))) > .0001f
                        || coordinate < -.0001f || coordinate > 1.0001f) return false;
            }
        }
        return true;
    }
}
