/*
 * Registers the delta:big_container component, which holds BigContainerContents, into
 * class_7923.field_49658 with both a CODEC and a STREAM_CODEC.
 */
package dev.delta.deltamod.items

import dev.delta.deltamod.items.pokebag.inventory.BigContainerContents
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_7923
import net.minecraft.class_9331

object DeltaDataComponents {
    val BIG_CONTAINER: class_9331<BigContainerContents> = class_2378.method_10230(
        class_7923.field_49658,
        class_2960.method_60655("delta", "big_container"),
        class_9331.class_9332<BigContainerContents>()
            .method_57881(BigContainerContents.CODEC)
            .method_57882(BigContainerContents.STREAM_CODEC)
            .method_59871()
            .method_57880(),
    )

    /**
     * The body is empty: calling it only touches the object, which makes Kotlin run the
     * BIG_CONTAINER registration once, on first access.
     */
    fun init() = Unit
}
