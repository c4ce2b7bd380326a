/*
 * Implements PortalBufferCleanup.Pool on class_8901 so a pool can be shut down. Closing drains and
 * closes every queued class_750, sets field_46906 to zero, and sets a flag that the two wrapped
 * methods check. After closing, method_54642 returns null and any pack handed to method_54644 is
 * closed instead of being passed on.
 */
package com.dorsalio.deltaclient.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.dorsalio.deltaclient.ultraportal.PortalBufferCleanup;

import java.util.Queue;

import net.minecraft.class_750;
import net.minecraft.class_8901;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_8901.class)
public abstract class PortalSectionBufferPoolMixin implements PortalBufferCleanup.Pool {
    @Shadow @Final private Queue<class_750> field_46905;
    @Shadow private volatile int field_46906;
    /**
     * All three methods synchronize on the instance, so setting this flag and draining the queue
     * happen under the same monitor the wrappers take. Once the flag is true, nothing here resets
     * it.
     */
    @Unique private volatile boolean delta$closed;

    @Override
    public synchronized void delta$closePortalPool() {
        delta$closed = true;
        class_750 pack;
        while ((pack = field_46905.poll()) != null) pack.close();
        field_46906 = 0;
    }

    @WrapMethod(method = "method_54642()Lnet/minecraft/class_750;")
    private synchronized class_750 delta$noAcquisitionAfterClose(Operation<class_750> original) {
        return delta$closed ? null : original.call();
    }

    @WrapMethod(method = "method_54644(Lnet/minecraft/class_750;)V")
    private synchronized void delta$closeReturnedPortalPack(class_750 pack, Operation<Void> original) {
        // A pack returned after the drain has already run is closed here, so it never goes back
        // into field_46905.
        if (delta$closed) pack.close();
        else original.call(pack);
    }
}
