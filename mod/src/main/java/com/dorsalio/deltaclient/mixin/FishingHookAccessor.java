package com.dorsalio.deltaclient.mixin;

import net.minecraft.class_1536;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read access to the fishing bobber's biting flag.
 */
@Mixin(class_1536.class)
public interface FishingHookAccessor {

    /**
     * Maps the bobber's synced biting flag under this accessor name.
     */
    @Accessor("field_23232")
    boolean deltaclient$isBiting();
}
