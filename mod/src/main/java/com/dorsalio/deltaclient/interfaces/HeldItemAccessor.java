/*
 * Exposes one getter that returns an item stack held by the implementing object.
 */
package com.dorsalio.deltaclient.interfaces;

import net.minecraft.class_1799;

public interface HeldItemAccessor {
    class_1799 getHeldItem();
}
