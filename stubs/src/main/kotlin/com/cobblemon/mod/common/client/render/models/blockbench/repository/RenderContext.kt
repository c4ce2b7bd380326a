// Stand-in for Cobblemon's RenderContext (values a model is drawn with, by key): only the members
// this mod calls.
package com.cobblemon.mod.common.client.render.models.blockbench.repository

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import net.minecraft.class_2960

class RenderContext {
    private val values = HashMap<Key<*>, Any?>()

    /** Sets a value. */
    fun <T> put(key: Key<T>, value: T) {
        values[key] = value
    }

    /** A value, or null when it was not set. */
    @Suppress("UNCHECKED_CAST")
    fun <T> request(key: Key<T>): T? = values[key] as T?

    /** A key of a value. */
    class Key<T>(val name: String)

    /** Where a model is being drawn. */
    enum class RenderState {
        PROFILE,
        WORLD,
    }

    companion object {
        val TEXTURE = Key<class_2960?>("texture")
        val SCALE = Key<Float>("scale")
        val SPECIES = Key<class_2960>("species")
        val ASPECTS = Key<Set<String>>("aspects")
        val RENDER_STATE = Key<RenderState>("render_state")
        val POSABLE_STATE = Key<PosableState>("posable_state")
        val DO_QUIRKS = Key<Boolean>("do_quirks")
        val ENTITY = Key<net.minecraft.class_1297?>("entity")
    }
}
