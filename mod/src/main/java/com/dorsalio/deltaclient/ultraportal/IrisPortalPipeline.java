/*
 * Gives each portal view its own Iris pipeline manager, world rendering settings and captured
 * rendering state. These are swapped into Iris' global slots only between prepare and the close of
 * the Scope it returns. The Scope snapshots the globals a portal render may disturb, including
 * shadow renderer fields, immediate-state flags and shader storage buffer bindings, and puts them
 * back on close. All views are tied to one shader pack: a pack change or disabled shaders tears
 * them down through clear, which waits while any scope is open. Per-RenderTargets records let a
 * view's targets be resized over several steps.
 */
package com.dorsalio.deltaclient.ultraportal;

import com.mojang.blaze3d.systems.RenderSystem;
import com.dorsalio.deltaclient.mixin.iris.IrisPortalAccessor;
import com.dorsalio.deltaclient.mixin.iris.IrisPortalCapturedStateAccessor;
import com.dorsalio.deltaclient.mixin.iris.IrisPortalManagerAccessor;
import com.dorsalio.deltaclient.mixin.iris.IrisPortalSamplerAccessor;
import com.dorsalio.deltaclient.mixin.iris.IrisPortalSettingsAccessor;
import com.dorsalio.deltaclient.mixin.iris.IrisPortalStorageAccessor;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.irisshaders.batchedentityrendering.impl.MemoryTrackingRenderBuffers;
import net.irisshaders.iris.Iris;
import net.irisshaders.iris.gl.IrisRenderSystem;
import net.irisshaders.iris.gl.buffer.ShaderStorageBufferHolder;
import net.irisshaders.iris.gl.program.ProgramSamplers;
import net.irisshaders.iris.gl.program.ProgramUniforms;
import net.irisshaders.iris.gl.sampler.SamplerLimits;
import net.irisshaders.iris.mixin.LevelRendererAccessor;
import net.irisshaders.iris.pipeline.IrisRenderingPipeline;
import net.irisshaders.iris.pipeline.PipelineManager;
import net.irisshaders.iris.pipeline.WorldRenderingPipeline;
import net.irisshaders.iris.shaderpack.IdMap;
import net.irisshaders.iris.shaderpack.ShaderPack;
import net.irisshaders.iris.shaderpack.materialmap.BlockMaterialMapping;
import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;
import net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings;
import net.irisshaders.iris.shadows.ShadowRenderer;
import net.irisshaders.iris.targets.RenderTarget;
import net.irisshaders.iris.targets.RenderTargets;
import net.irisshaders.iris.uniforms.CapturedRenderingState;
import net.irisshaders.iris.vertices.ImmediateState;
import net.minecraft.class_1937;
import net.minecraft.class_2586;
import net.minecraft.class_310;
import net.minecraft.class_4599;
import net.minecraft.class_4604;
import net.minecraft.class_5321;
import net.minecraft.class_638;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL32;
import org.lwjgl.opengl.GL43;

final class IrisPortalPipeline {
    /**
     * Keyed by identity, so two equal but distinct key objects get separate views.
     */
    private static final Map<Object, View> VIEWS = new IdentityHashMap<>();
    /**
     * Returned when shaders are off; its close does nothing, so it never touches activeScopes.
     */
    private static final PortalIrisBridge.Scope NOOP = () -> {
    };
    /**
     * The pack every stored view was built from; currentView treats views as absent once Iris
     * reports another pack.
     */
    private static ShaderPack currentPack;
    /**
     * Only grows, and clear never resets it, so each manager created here gets a version distinct
     * from all earlier ones.
     */
    private static int generation;
    /**
     * Counts scopes opened by prepare and not yet closed; clear is deferred while this is above
     * zero.
     */
    private static int activeScopes;
    /**
     * Set when clear is asked for during an open scope; the last Scope.close then runs it.
     */
    private static boolean clearPending;
    private static final int[] NO_STORAGE_UNITS = new int[0];

    private IrisPortalPipeline() {
    }

    static boolean isEnabled() {
        return Iris.isPackInUseQuick() && Iris.getCurrentPack().isPresent();
    }

    /**
     * Frees and deletes every buffer owned by the given memory-tracking render buffers.
     */
    static void releaseBuffers(class_4599 buffers) {
        ((MemoryTrackingRenderBuffers) buffers).freeAndDeleteBuffers();
    }

    /**
     * Copies into the accessor's array only up to the shorter length: 20 saved bindings into 16
     * slots copy 16, while 8 leave slots 8 to 15 as they were.
     */
    static void restoreSamplerCache(int[] samplers) {
        int[] cached = IrisPortalSamplerAccessor.delta$portalSamplerBindings();
        System.arraycopy(samplers, 0, cached, 0, Math.min(samplers.length, cached.length));
    }

    /**
     * Yields null when shaders are off or the pack has changed, even before clear has dropped the
     * stale views.
     */
    private static View currentView(Object viewKey) {
        if (!isEnabled() || Iris.getCurrentPack().orElse(null) != currentPack) return null;
        return VIEWS.get(viewKey);
    }

    /**
     * Null unless the view's manager currently holds an IrisRenderingPipeline; the resize and
     * mipmap helpers rely on this to skip views without targets.
     */
    private static RenderTargets targets(View view) {
        if (view == null || view.manager == null
                || !(view.manager.getPipelineNullable() instanceof IrisRenderingPipeline pipeline)) return null;
        return ((IrisPortalStorageAccessor) pipeline).delta$portalRenderTargets();
    }

    /**
     * A resize already in progress answers with its own needs check; otherwise the current size is
     * compared, e.g. 800x600 targets asked for 800x600 report false.
     */
    static boolean needsTargetResize(Object viewKey, int width, int height) {
        View view = currentView(viewKey);
        RenderTargets targets = targets(view);
        if (targets == null) return false;
        IrisPortalTargetResize resize = view.resizes.get(targets);
        return resize != null ? resize.needs(width, height)
                : targets.getCurrentWidth() != width || targets.getCurrentHeight() != height;
    }

    /**
     * True means nothing is left to do: no targets, or targets already at the asked size with no
     * resize started. Otherwise a resize is created once, sharing the view's mipmap usage for
     * those targets. It stays in the map so later calls continue the same steps through beginStep.
     */
    static boolean beginTargetResize(Object viewKey, int width, int height) {
        RenderSystem.assertOnRenderThread();
        View view = currentView(viewKey);
        RenderTargets targets = targets(view);
        if (targets == null) return true;
        IrisPortalTargetResize resize = view.resizes.get(targets);
        if (resize == null) {
            if (targets.getCurrentWidth() == width && targets.getCurrentHeight() == height) return true;
            resize = new IrisPortalTargetResize(targets,
                    view.mipmaps.computeIfAbsent(targets, ignored -> new IrisPortalTargetResize.MipmapUsage()));
            view.resizes.put(targets, resize);
        }
        return resize.beginStep(width, height);
    }

    /**
     * Reads VIEWS directly rather than through currentView, so a view left stale by a pack change
     * still reports its resize; a missing view or resize gives EMPTY.
     */
    static PortalIrisBridge.ResizeSnapshot targetResizeSnapshot(Object viewKey) {
        View view = VIEWS.get(viewKey);
        RenderTargets targets = targets(view);
        IrisPortalTargetResize resize = targets == null ? null : view.resizes.get(targets);
        return resize == null ? PortalIrisBridge.ResizeSnapshot.EMPTY : resize.snapshot();
    }

    /**
     * Records a mipmap call on a texture only while the installed level is a PortalPreviewLevel.
     * The call counts only against the view whose manager is active and whose owner level is that
     * level.
     */
    static void recordMipmap(int texture) {
        class_638 level = class_310.method_1551().field_1687;
        if (!(level instanceof PortalPreviewLevel)) return;
        PipelineManager active = Iris.getPipelineManager();
        // Only the view whose manager is active and which belongs to the current level is considered.
        for (View view : VIEWS.values()) {
            if (view.manager != active || view.ownerLevel != level) continue;
            RenderTargets targets = targets(view);
            // The first view passing the filter ends the search, whether it has no targets, owns
            // the texture or not.
            if (targets == null) return;
            for (int index = 0; index < targets.getRenderTargetCount(); index++) {
                RenderTarget target = targets.get(index);
                // Null targets and integer pixel formats are never recorded.
                if (target == null || target.getInternalFormat().getPixelFormat().isInteger()) continue;
                if (target.getMainTexture() != texture && target.getAltTexture() != texture) continue;
                IrisPortalTargetResize.MipmapUsage usage = view.mipmaps.computeIfAbsent(targets, ignored -> new IrisPortalTargetResize.MipmapUsage());
                // This usage record is shared with any resize for the same targets, since both
                // come from view.mipmaps.
                usage.textures.add(texture);
                usage.calls++;
                return;
            }
            return;
        }
    }

    /**
     * Callers must be on the render thread and inside PortalSceneContext, with a non-null key and
     * the level of the given dimension already installed; each failure throws. The returned scope
     * must be closed to put the global state back.
     */
    static PortalIrisBridge.Scope prepare(class_5321<class_1937> dimension, Object viewKey) {
        RenderSystem.assertOnRenderThread();
        Objects.requireNonNull(viewKey, "A stable portal view key is required");
        if (!PortalSceneContext.isActive()) {
            throw new IllegalStateException("Prepare the Iris view inside PortalSceneContext");
        }
        // With shaders off, every view is torn down, or the teardown is deferred while scopes are
        // open, and the no-op scope is returned.
        if (!isEnabled()) {
            clear();
            return NOOP;
        }

        ShaderPack pack = Iris.getCurrentPack().orElseThrow();
        // A different pack invalidates every view built from the old one.
        if (pack != currentPack) {
            clear();
            currentPack = pack;
        }
        class_310 minecraft = class_310.method_1551();

        if (minecraft.field_1687 == null || !minecraft.field_1687.method_27983().equals(dimension)) {
            throw new IllegalStateException("The remote Minecraft level must be installed before its Iris pipeline");
        }

        // These globals are read before any swap so the Scope can restore them.
        PipelineManager previousManager = Iris.getPipelineManager();
        WorldRenderingSettings previousSettings = WorldRenderingSettings.INSTANCE;
        CapturedRenderingState previousState = CapturedRenderingState.INSTANCE;
        // A key's view is made once, which fixes its storage units to the pack's buffer objects
        // and its owner level to the level installed now.
        View view = VIEWS.computeIfAbsent(viewKey, ignored -> new View(pack));
        NamespacedId irisDimension = Iris.getCurrentDimension();
        // True on first use, since preparedDimension starts null, and whenever Iris moves to
        // another dimension.
        boolean createsPipeline = !irisDimension.equals(view.preparedDimension);
        // Snapshot storage bindings before any pipeline construction so close restores them;
        // a new pipeline may touch every construction-time storage unit.
        Scope scope = new Scope(previousManager, previousSettings, previousState,
                createsPipeline ? constructionStorageUnits() : view.storageUnits);
        // Counted before the try, so the close in the catch, which decrements, keeps the count
        // balanced.
        activeScopes++;
        try {
            IrisPortalSettingsAccessor.delta$setInstance(view.settings);
            IrisPortalCapturedStateAccessor.delta$setInstance(view.state);

            // Carry the current frame's tick delta and darkness factor into the view's state.
            view.state.setRealTickDelta(previousState.getRealTickDelta());
            view.state.setDarknessLightFactor(previousState.getDarknessLightFactor());

            if (view.manager == null) {
                // Made lazily; it builds pipelines from the pack's program set for each dimension
                // id.
                view.manager = new PipelineManager(id -> new IrisRenderingPipeline(pack.getProgramSet(id)));
                // Each portal manager gets its own version number.
                ((IrisPortalManagerAccessor) view.manager).delta$setVersion(++generation);
            }
            IrisPortalAccessor.delta$setPipelineManager(view.manager);
            WorldRenderingPipeline pipeline = view.manager.preparePipeline(irisDimension);
            view.preparedDimension = irisDimension;

            // Set up the pipeline's storage buffers and, while no level is loaded in the
            // renderer, build the pack's block material tables once.
            if (pipeline instanceof IrisRenderingPipeline) {
                IrisPortalStorageAccessor access = (IrisPortalStorageAccessor) pipeline;
                ShaderStorageBufferHolder storage = access.delta$portalStorage();
                if (storage != null) storage.setupBuffers();
                if (((LevelRendererAccessor) minecraft.field_1769).getLevel() == null
                        && !access.delta$portalMaterialsReady()) {
                    IdMap ids = pack.getIdMap();
                    view.settings.setBlockStateIds(BlockMaterialMapping.createBlockStateIdMap(
                            ids.getBlockProperties(), ids.getTagEntries()));
                    view.settings.setBlockTypeIds(BlockMaterialMapping.createBlockTypeMap(ids.getBlockRenderTypeMap()));
                    access.delta$portalMaterialsReady(true);
                    view.settings.clearReloadRequired();
                }
            }
            return scope;
        } catch (RuntimeException | Error e) {
            scope.close();
            release(viewKey);
            throw e;
        }
    }

    /**
     * Unknown keys return before the render-thread check. Resize helpers are closed even for views
     * that never got a manager. Pipeline destruction runs between a snapshot and a restore of the
     * view's storage bindings, with the restore in finally so a failing destroy still leaves the
     * bindings as they were.
     */
    static void release(Object viewKey) {
        if (!VIEWS.containsKey(viewKey)) return;
        RenderSystem.assertOnRenderThread();
        View view = VIEWS.remove(viewKey);
        if (view != null) {
            view.resizes.values().forEach(IrisPortalTargetResize::close);
            view.resizes.clear();
            view.mipmaps.clear();
        }
        if (view == null || view.manager == null) return;
        StorageBindings bindings = new StorageBindings(view.storageUnits);
        try {
            view.manager.destroyPipeline();
        } finally {
            bindings.restore();
            // Drop Iris' cached active uniform and sampler state.
            ProgramUniforms.clearActiveUniforms();
            ProgramSamplers.clearActiveSamplers();
        }
    }

    static void clear() {
        // With no views there is nothing to destroy, so this path skips the render-thread check
        // and ignores open scopes.
        if (VIEWS.isEmpty()) {
            currentPack = null;
            clearPending = false;
            return;
        }
        RenderSystem.assertOnRenderThread();
        if (activeScopes > 0) {
            clearPending = true;
            return;
        }
        // Union of every view's units, snapshotted once: views with units {0,1} and {1,3} give
        // {0,1,3}.
        int[] storageUnits = VIEWS.values().stream().flatMapToInt(candidate -> Arrays.stream(candidate.storageUnits)).distinct().toArray();
        for (View view : VIEWS.values()) {
            view.resizes.values().forEach(IrisPortalTargetResize::close);
            view.resizes.clear();
            view.mipmaps.clear();
        }
        StorageBindings bindings = new StorageBindings(storageUnits);
        try {
            for (View view : VIEWS.values()) {
                if (view.manager != null) view.manager.destroyPipeline();
            }
        } finally {
            bindings.restore();
        }
        VIEWS.clear();
        currentPack = null;
        clearPending = false;
        ProgramUniforms.clearActiveUniforms();
        ProgramSamplers.clearActiveSamplers();
    }

    /**
     * Everything one portal view owns: the Iris settings and captured state swapped in by prepare,
     * its pipeline manager, and its resize and mipmap records per RenderTargets.
     */
    private static final class View {
        final WorldRenderingSettings settings = new WorldRenderingSettings();
        final CapturedRenderingState state = IrisPortalCapturedStateAccessor.delta$create();
        final int[] storageUnits;
        final Map<RenderTargets, IrisPortalTargetResize> resizes = new IdentityHashMap<>();
        final Map<RenderTargets, IrisPortalTargetResize.MipmapUsage> mipmaps = new IdentityHashMap<>();
        /**
         * View is only made in prepare after the level check, so this holds a non-null level.
         */
        final class_638 ownerLevel = class_310.method_1551().field_1687;
        NamespacedId preparedDimension;
        PipelineManager manager;

        View(ShaderPack pack) {
            storageUnits = pack.getBufferObjects().keySet().toIntArray();
        }
    }

    /**
     * Units 0 up to the lower of 16 and the device limit, e.g. 0 to 7 when the limit is 8; empty
     * without SSBO support.
     */
    private static int[] constructionStorageUnits() {
        if (!IrisRenderSystem.supportsSSBO()) return NO_STORAGE_UNITS;
        int count = Math.min(16, SamplerLimits.get().getMaxShaderStorageUnits());
        int[] units = new int[count];
        for (int unit = 0; unit < count; unit++) units[unit] = unit;
        return units;
    }

    /**
     * Field initializers run when prepare builds the scope, before any global is swapped, so each
     * one captures the value close must put back.
     */
    private static final class Scope implements PortalIrisBridge.Scope {
        private final PipelineManager previousManager;
        private final WorldRenderingSettings previousSettings;
        private final CapturedRenderingState previousState;
        private final boolean shadowActive = ShadowRenderer.ACTIVE;
        private final List<class_2586> shadowEntities = ShadowRenderer.visibleBlockEntities;
        private final int shadowDistance = ShadowRenderer.renderDistance;
        private final Matrix4f shadowModelView = ShadowRenderer.MODELVIEW;
        private final Matrix4f shadowProjection = ShadowRenderer.PROJECTION;
        private final class_4604 shadowFrustum = ShadowRenderer.FRUSTUM;
        private final boolean renderingLevel = ImmediateState.isRenderingLevel;
        private final boolean tessellation = ImmediateState.usingTessellation;
        private final boolean extendedFormat = ImmediateState.renderWithExtendedVertexFormat;
        private final boolean bypass = ImmediateState.bypass;
        /**
         * Kept boxed so a null value is set back as null.
         */
        private final Boolean skipExtension = ImmediateState.skipExtension.get();
        private final boolean smartCull = class_310.method_1551().field_1730;
        // The level renderer's buffers are put back on close.
        private final LevelRendererAccessor remoteRenderer = (LevelRendererAccessor) class_310.method_1551().field_1769;
        private final class_4599 remoteBuffers = remoteRenderer.getRenderBuffers();
        private final StorageBindings storageBindings;
        private boolean closed;

        Scope(PipelineManager manager, WorldRenderingSettings settings, CapturedRenderingState state,
              int[] storageUnits) {
            previousManager = manager;
            previousSettings = settings;
            previousState = state;
            // Snapshot the storage buffer bindings before Iris builds this view; close restores them.
            storageBindings = new StorageBindings(storageUnits);
        }

        @Override
        public void close() {
            // Repeated closes do nothing, so activeScopes drops only once per scope.
            if (closed) return;
            closed = true;
            IrisPortalAccessor.delta$setPipelineManager(previousManager);
            IrisPortalSettingsAccessor.delta$setInstance(previousSettings);
            IrisPortalCapturedStateAccessor.delta$setInstance(previousState);
            ShadowRenderer.ACTIVE = shadowActive;
            ShadowRenderer.visibleBlockEntities = shadowEntities;
            ShadowRenderer.renderDistance = shadowDistance;
            ShadowRenderer.MODELVIEW = shadowModelView;
            ShadowRenderer.PROJECTION = shadowProjection;
            ShadowRenderer.FRUSTUM = shadowFrustum;
            ImmediateState.isRenderingLevel = renderingLevel;
            ImmediateState.usingTessellation = tessellation;
            ImmediateState.renderWithExtendedVertexFormat = extendedFormat;
            ImmediateState.bypass = bypass;
            ImmediateState.skipExtension.set(skipExtension);
            class_310.method_1551().field_1730 = smartCull;
            remoteRenderer.setRenderBuffers(remoteBuffers);
            storageBindings.restore();
            ProgramUniforms.clearActiveUniforms();
            ProgramSamplers.clearActiveSamplers();
            activeScopes--;
            // The last open scope runs a clear that was asked for while it was open.
            if (activeScopes == 0 && clearPending) clear();
        }
    }

    /**
     * Snapshot of the shader storage buffer bindings for a set of units plus the generic binding
     * point; restore puts back exactly what was read.
     */
    private static final class StorageBindings {
        private final int genericBinding;
        private final int[] units;
        private final int[] buffers;
        private final long[] offsets;
        private final long[] sizes;

        StorageBindings(int[] touchedUnits) {
            // Without SSBO support, nothing is queried or restored.
            units = IrisRenderSystem.supportsSSBO() ? touchedUnits : NO_STORAGE_UNITS;
            int count = units.length;
            // The generic binding is read only when there are units, matching restore, which
            // rebinds it only then.
            genericBinding = count > 0 ? GL11.glGetInteger(GL43.GL_SHADER_STORAGE_BUFFER_BINDING) : 0;
            buffers = new int[count];
            offsets = new long[count];
            sizes = new long[count];
            for (int i = 0; i < count; i++) {
                buffers[i] = GL30.glGetIntegeri(GL43.GL_SHADER_STORAGE_BUFFER_BINDING, units[i]);
                // Offset and size are read only for bound buffers; unbound units keep 0 for both.
                if (buffers[i] != 0) {
                    offsets[i] = GL32.glGetInteger64i(GL43.GL_SHADER_STORAGE_BUFFER_START, units[i]);
                    sizes[i] = GL32.glGetInteger64i(GL43.GL_SHADER_STORAGE_BUFFER_SIZE, units[i]);
                }
            }
        }

        void restore() {
            for (int unit = 0; unit < buffers.length; unit++) {
                // A binding with a positive size is put back as a range. A size of 0, as a
                // whole-buffer binding reports, or buffer 0 goes back through glBindBufferBase,
                // which unbinds the unit for buffer 0.
                if (buffers[unit] != 0 && sizes[unit] > 0L) {
                    GL30.glBindBufferRange(GL43.GL_SHADER_STORAGE_BUFFER, units[unit], buffers[unit], offsets[unit], sizes[unit]);
                } else {
                    GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, units[unit], buffers[unit]);
                }
            }
            if (buffers.length > 0) GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, genericBinding);
        }
    }
}
