/*
 * entityLayer either builds a fresh layer on every call or, while the flag is on, returns the one
 * cached under the same name, texture and two booleans. create puts together a composite state and
 * passes it with the name to class_1921.method_24049. Turning the flag off does not clear the
 * cache, so layers built earlier are returned again once it is back on.
 */
package com.dorsalio.deltaclient.render

import com.dorsalio.deltaclient.perf.PerfFlags
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.class_1921
import net.minecraft.class_290
import net.minecraft.class_293
import net.minecraft.class_2960
import net.minecraft.class_4668

/**
 * Builds entity render layers for a texture, memoized per name, texture and flags while
 * [PerfFlags.MEMOIZE_RENDER_TYPES] is enabled.
 */
object DeltaRenderTypes {

    /**
     * The name is part of the key, so the same texture and flags under two names produce two
     * cached layers.
     */
    @JvmStatic
    fun entityLayer(
        name: String,
        texture: class_2960,
        emissive: Boolean,
        translucent: Boolean,
    ): class_1921 {
        if (!PerfFlags.MEMOIZE_RENDER_TYPES.enabled) return create(name, texture, emissive, translucent)
        // Racing callers may each run create, but any layer not stored by the first put is
        // discarded.
        return cache.getOrPut(Key(name, texture, emissive, translucent)) {
            create(name, texture, emissive, translucent)
        }
    }

    private fun create(
        name: String,
        texture: class_2960,
        emissive: Boolean,
        translucent: Boolean,
    ): class_1921 {
        // Emissive takes precedence over translucent when picking the shader.
        val shader = if (emissive) class_4668.field_38344
            else if (translucent) class_4668.field_29407
            else class_4668.field_29451
        val state = class_1921.class_4688.method_23598()
            .method_34578(shader)
            .method_34577(class_4668.class_4683(texture, false, false))
            .method_23615(if (translucent) class_4668.field_21370 else class_4668.field_21364)
            .method_23603(class_4668.field_21344)
            .method_23616(class_4668.field_21349)
            .method_23611(class_4668.field_21385)
            .method_23617(false)

        // translucent is used twice: it picks the state above, and it is passed here as the flag
        // beside the fixed 256 and true.
        return class_1921.method_24049(
            name, class_290.field_1580, class_293.class_5596.field_27382, 256, true, translucent, state,
        )
    }

    /**
     * Being a data class gives equality over all four fields, so keys that differ only in emissive
     * are separate entries.
     */
    private data class Key(
        val name: String,
        val texture: class_2960,
        val emissive: Boolean,
        val translucent: Boolean,
    )

    /**
     * Built layers by key. ConcurrentMap's getOrPut is backed by putIfAbsent, so concurrent callers
     * always get the same instance for one key.
     */
    private val cache = ConcurrentHashMap<Key, class_1921>()
}
