/*
 * After each FakeChunkStorage save returns, reports the storage directory and chunk position to
 * BobbyPortalCache so it can account for the chunk just written.
 */
package com.dorsalio.deltaclient.mixin.bobby;

import com.dorsalio.deltaclient.ultraportal.bobby.BobbyPortalCache;

import de.johni0702.minecraft.bobby.FakeChunkStorage;

import java.nio.file.Path;

import net.minecraft.class_1923;
import net.minecraft.class_2487;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(value = FakeChunkStorage.class, remap = false)
public abstract class BobbyFakeChunkStorageMixin {
    @Shadow @Final private Path directory;

    @Inject(method = "save(Lnet/minecraft/class_1923;Lnet/minecraft/class_2487;)V",
        at = @At("RETURN"))
    private void delta$refreshSavedChunk(class_1923 pos, class_2487 nbt, CallbackInfo ci) {
        // Runs at RETURN, so it is reached only when save completes without throwing; the
        // directory tells the cache which storage received the write.
        BobbyPortalCache.noteStorageWrite(this.directory, pos);
    }
}
