/*
 * Redirects Bobby's FakeChunkManager storage into per-server partitions chosen by
 * BobbyPortalCache. During construction the paths given to the storage and worlds lookups are
 * swapped for a partition, named "__pending__" if no identity is known yet, and the original path
 * and cache epoch are recorded. delta$bindBackend later points the loader list at the identity's
 * partition, or in legacy mode at the original path plus the constructor's extra loaders,
 * unloading existing chunks when the target changes. Update, save, fingerprint and load checks
 * call it first and back off while it fails. Reads return null for preview levels, unbound
 * managers or a stale epoch.
 */
package com.dorsalio.deltaclient.mixin.bobby;

import com.dorsalio.deltaclient.ultraportal.PortalPreviewLevel;
import com.dorsalio.deltaclient.ultraportal.bobby.BobbyManagerBinding;
import com.dorsalio.deltaclient.ultraportal.bobby.BobbyPortalCache;

import de.johni0702.minecraft.bobby.Bobby;
import de.johni0702.minecraft.bobby.FakeChunkManager;
import de.johni0702.minecraft.bobby.FakeChunkStorage;
import de.johni0702.minecraft.bobby.VisibleChunksTracker;
import de.johni0702.minecraft.bobby.Worlds;

import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_1923;
import net.minecraft.class_2487;
import net.minecraft.class_2818;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(value = FakeChunkManager.class, remap = false)
public abstract class BobbyFakeChunkManagerMixin implements BobbyManagerBinding {
    @Shadow @Final private class_638 world;
    @Shadow @Final private static ExecutorService saveExecutor;
    @Shadow @Final @Mutable private Worlds worlds;
    @Shadow @Final @Mutable private FakeChunkStorage storage;
    @Shadow @Final private List<Function<class_1923, CompletableFuture<Optional<class_2487>>>> storages;
    @Shadow @Final private Long2ObjectMap<class_2818> fakeChunks;
    @Shadow @Final private Long2ObjectMap<?> loadingJobs;
    @Shadow @Final private Long2ObjectMap<?> fingerprintJobs;
    @Shadow @Final private Long2LongMap toBeUnloaded;
    @Shadow @Final private Deque<?> unloadQueue;
    @Shadow @Final @Mutable private VisibleChunksTracker chunkTracker;
    @Shadow public abstract boolean unload(int x, int z, boolean unregister);

    /**
     * Path Bobby passed to its constructor before partitioning; while it is null, binding always
     * fails.
     */
    @Unique private Path delta$originalPath;
    /**
     * Cache epoch captured at construction; once BobbyPortalCache.epoch() moves past it, this
     * manager refuses to bind or read.
     */
    @Unique private long delta$epoch;
    /**
     * Target the loaders point at: the server identity, or "__legacy__" for the unpartitioned
     * original path.
     */
    @Unique private String delta$boundIdentity;
    @Unique private boolean delta$bound;
    /**
     * Loaders after index 0 of the constructor's list, copied once before the list is first
     * cleared and re-added only in legacy mode.
     */
    @Unique private List<Function<class_1923, CompletableFuture<Optional<class_2487>>>> delta$legacyFallbacks;

    /**
     * Only the first FakeChunkStorage.getFor call in the constructor is rewritten (ordinal 0).
     */
    @ModifyArg(method = "<init>(Lnet/minecraft/class_638;Lnet/minecraft/class_631;)V",
        at = @At(value = "INVOKE", target = "Lde/johni0702/minecraft/bobby/FakeChunkStorage;getFor(Ljava/nio/file/Path;Z)Lde/johni0702/minecraft/bobby/FakeChunkStorage;", ordinal = 0),
        index = 0)
    private Path delta$isolateInitialStorage(Path path) {
        return delta$initialPath(path);
    }

    @ModifyArg(method = "<init>(Lnet/minecraft/class_638;Lnet/minecraft/class_631;)V",
        at = @At(value = "INVOKE", target = "Lde/johni0702/minecraft/bobby/Worlds;getFor(Ljava/nio/file/Path;)Lde/johni0702/minecraft/bobby/Worlds;"),
        index = 0)
    private Path delta$isolateInitialWorlds(Path path) {
        return delta$initialPath(path);
    }

    /**
     * Both constructor hooks pass through here, so the original path and epoch are recorded
     * whichever lookup the constructor reaches.
     */
    @Unique
    private Path delta$initialPath(Path original) {
        this.delta$originalPath = original;
        this.delta$epoch = BobbyPortalCache.epoch();
        String identity = BobbyPortalCache.serverIdentity();
        return BobbyPortalCache.partitionPath(original, identity == null ? "__pending__" : identity);
    }

    /**
     * Binding is attempted as soon as construction finishes; if it fails, the guards below retry
     * it on every call.
     */
    @Inject(method = "<init>(Lnet/minecraft/class_638;Lnet/minecraft/class_631;)V",
        at = @At("RETURN"))
    private void delta$bindAfterConstruction(CallbackInfo ci) {
        delta$bindBackend();
    }

    /**
     * Returns the future of a no-op task on saveExecutor, which completes only once that executor
     * gets to run it.
     */
    @Override
    public CompletableFuture<Void> delta$finishSaves() {
        return CompletableFuture.runAsync(() -> {}, saveExecutor);
    }

    @Override
    public boolean delta$bindBackend() {
        // Previews never bind. Nor does a manager with no recorded path or whose epoch is older
        // than the cache's current epoch.
        if (this.world instanceof PortalPreviewLevel || this.delta$originalPath == null
            || this.delta$epoch != BobbyPortalCache.epoch()) {
            return false;
        }
        String identity = BobbyPortalCache.serverIdentity();
        // Legacy applies only with no identity and the cache allowing it. For example, a null
        // identity with useLegacyCache false returns false, and callers keep waiting.
        boolean legacy = identity == null && BobbyPortalCache.useLegacyCache();
        if (identity == null && !legacy) {
            return false;
        }
        String desired = legacy ? "__legacy__" : identity;
        // Already bound to the same target, so nothing is rebuilt. This keeps the repeated guard
        // calls cheap.
        if (this.delta$bound && desired.equals(this.delta$boundIdentity)) {
            return true;
        }
        // Math.min copes with an empty list. For example, size 0 gives subList(0,0), and size 3
        // keeps entries 1 and 2.
        if (this.delta$legacyFallbacks == null) {
            this.delta$legacyFallbacks = new ArrayList<>(this.storages.subList(
                Math.min(1, this.storages.size()),
                this.storages.size()
            ));
        }

        // When switching between targets, loading and loaded chunks are unloaded without
        // unregistering. Pending fingerprint and unload work is dropped, and a fresh tracker is
        // started, so nothing from the old target stays resident.
        if (this.delta$bound) {
            // Keys and values are copied before looping so that unload can change these maps
            // without disturbing the iteration.
            for (long key : this.loadingJobs.keySet().toLongArray()) {
                this.unload(class_1923.method_8325(key), class_1923.method_8332(key), false);
            }
            for (class_2818 chunk : new ArrayList<>(this.fakeChunks.values())) {
                this.unload(chunk.method_12004().field_9181, chunk.method_12004().field_9180, false);
            }
            this.fingerprintJobs.clear();
            this.toBeUnloaded.clear();
            this.unloadQueue.clear();
            this.chunkTracker = new VisibleChunksTracker();
        }

        // Legacy uses the unpartitioned original path; otherwise the path is the identity's
        // partition.
        Path path = legacy ? this.delta$originalPath
            : BobbyPortalCache.partitionPath(this.delta$originalPath, identity);
        // The final list is emptied in place and refilled with one primary loader: either the
        // multi-world Worlds or a single FakeChunkStorage, with the other field set to null.
        this.storages.clear();
        if (Bobby.getInstance().getConfig().isDynamicMultiWorld()) {
            this.worlds = Worlds.getFor(path);
            this.worlds.startNewWorld();
            this.storage = null;
            this.storages.add(this.worlds::loadTag);
        } else {
            this.worlds = null;
            this.storage = FakeChunkStorage.getFor(path, true);
            this.storages.add(this.storage::loadTag);
        }
        // Only legacy mode keeps the constructor's extra loaders as fallbacks after the primary
        // one.
        if (legacy) {
            this.storages.addAll(this.delta$legacyFallbacks);
        }
        this.delta$boundIdentity = desired;
        this.delta$bound = true;
        // For a real identity, the dimension id, its type and the partition path are stored in the
        // cache under that identity.
        if (!legacy) {
            String dimension = this.world.method_27983().method_29177().toString();
            BobbyPortalCache.rememberDimensionType(
                identity,
                dimension,
                this.world.method_8597()
            );
            BobbyPortalCache.recordPath(identity, dimension, path);
        }
        return true;
    }

    @Inject(method = "update(ZLjava/util/function/BooleanSupplier;I)V", at = @At("HEAD"),
        cancellable = true)
    private void delta$waitForIdentity(boolean loadNew, BooleanSupplier shouldContinue,
        int loadDistance, CallbackInfo ci) {
        // Until binding succeeds, the whole update is skipped.
        if (!delta$bindBackend()) ci.cancel();
    }

    @Inject(method = "save(Lnet/minecraft/class_2818;)Ljava/util/function/Supplier;",
        at = @At("HEAD"), cancellable = true)
    private void delta$guardSave(class_2818 chunk,
        CallbackInfoReturnable<Supplier<class_2818>> cir) {
        // While unbound, nothing is written; the supplier simply hands back the same chunk.
        if (!delta$bindBackend()) cir.setReturnValue(() -> chunk);
    }

    @Inject(method = "fingerprint(Lnet/minecraft/class_2818;)V", at = @At("HEAD"),
        cancellable = true)
    private void delta$guardFingerprint(class_2818 chunk, CallbackInfo ci) {
        if (!delta$bindBackend()) ci.cancel();
    }

    @Inject(method = "shouldBeLoaded(II)Z", at = @At("HEAD"), cancellable = true)
    private void delta$guardReplacement(int x, int z,
        CallbackInfoReturnable<Boolean> cir) {
        // Answering false reports that no chunk should be loaded at this position while unbound.
        if (!delta$bindBackend()) cir.setReturnValue(false);
    }

    @Inject(method = "getChunk(II)Lnet/minecraft/class_2818;", at = @At("HEAD"),
        cancellable = true)
    private void delta$guardRead(int x, int z,
        CallbackInfoReturnable<class_2818> cir) {
        // Reads never try to bind; they only check state and report no chunk for previews, unbound
        // managers or a stale epoch.
        if (this.world instanceof PortalPreviewLevel || !this.delta$bound
            || this.delta$epoch != BobbyPortalCache.epoch()) {
            cir.setReturnValue(null);
        }
    }
}
