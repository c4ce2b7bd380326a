package com.dorsalio.deltaclient.items

import net.minecraft.class_2960

object ServerItemRepository {
    /**
     * Shared mutable map keyed by string id; putting an existing id replaces the earlier item,
     * without synchronization.
     */
    val items = mutableMapOf<String, ServerItem>()

    /**
     * Tracks texture animation resource ids that belong to server-supplied models.
     */
    val serverItemAnimationFlags = mutableSetOf<class_2960>()
}
