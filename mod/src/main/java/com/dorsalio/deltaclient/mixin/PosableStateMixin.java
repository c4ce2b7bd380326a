/*
 * Attaches one AnimationDriver.DriverState to each PosableState, reachable by casting the state to
 * AnimationDriver.Holder. The block is created on first request and reused afterwards for that
 * same state.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.dorsalio.deltaclient.anim.AnimationDriver;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Gives every {@link PosableState} a lazily-created animation-driver block. */
@Mixin(value = PosableState.class, remap = false)
public class PosableStateMixin implements AnimationDriver.Holder {

    @Unique
    private AnimationDriver.DriverState deltaclient$driver;

    @Override
    public AnimationDriver.DriverState deltaclient$driver() {
        AnimationDriver.DriverState driver = deltaclient$driver;
        // States never asked for a driver block allocate nothing; after the first call the same
        // object is returned every time.
        if (driver == null) {
            driver = new AnimationDriver.DriverState();
            deltaclient$driver = driver;
        }
        return driver;
    }
}
