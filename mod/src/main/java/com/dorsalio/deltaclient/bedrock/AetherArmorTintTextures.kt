/*
 * Builds recoloured copies of a few armour and elytra textures from three colours stored as an int
 * array in an item's custom data. textureFor turns the texture, slot and colours into a key,
 * returns the matching texture if one is resident, and otherwise queues the key and keeps the
 * original. tick later drains the queue, composes the image and registers it under one of 256
 * reusable ids, evicting the least recently used one when none are free. source pairs each texture
 * with a mask that assigns a material to each pixel, and compose and tintedPixel recolour those
 * pixels. clear releases every registered texture and resets all shared caches.
 */
package com.dorsalio.deltaclient.bedrock

import com.dorsalio.deltaclient.DeltaClient
import net.minecraft.class_1011
import net.minecraft.class_1043
import net.minecraft.class_1304
import net.minecraft.class_2487
import net.minecraft.class_2960
import net.minecraft.class_310

/** Client-local infusion-tinted armour textures backed by cached, reusable GPU slots. */
object AetherArmorTintTextures {
    private const val MAX_TEXTURES = 256
    private const val MAX_PENDING = 64
    private const val UPLOADS_PER_TICK = 8
    /**
     * Sentinel meaning "leave this material untinted"; it lies outside the valid colour range
     * 0..0xFFFFFF.
     */
    private const val ORIGINAL = -1
    private const val COLORS_TAG = "AetherInfusionColors"

    /**
     * pixels holds the texture's colours row by row, and materials holds a 0–3 code per pixel,
     * where 0 means never tinted.
     */
    private data class Source(val width: Int, val height: Int, val pixels: IntArray, val materials: ByteArray)
    private data class Key(val texture: class_2960, val primary: Int, val trim: Int, val gem: Int)

    @JvmField
    val ULTRA_ELYTRA: class_2960 =
        class_2960.method_60654("delta:models/bedrock/textures/ultra_elytra.png")
    private val masks = (((1..3).map { class_2960.method_60654("delta:models/bedrock/textures/aether_tier_$it.png") }) +
        ULTRA_ELYTRA).associateWith {
            it.method_45136(it.method_12832().removeSuffix(".png") + "_infusion_mask.png")
        }
    private val textureSlots = (0 until MAX_TEXTURES).map { class_2960.method_60654("delta:dynamic/aether_infusion/$it") }
    private val freeSlots = ArrayDeque(textureSlots)
    /**
     * Access order makes iteration start at the least recently looked-up key, which tick evicts
     * first when all slots are taken.
     */
    private val resident = LinkedHashMap<Key, class_2960>(256, 0.75f, true)
    private val pending = LinkedHashSet<Key>()
    private val failed = LinkedHashSet<Key>()
    private val sources = mutableMapOf<class_2960, Source?>()

    fun textureFor(original: class_2960, slot: class_1304, customData: class_2487): class_2960 {
        // 11 is the NBT int array tag type
        if (original !in masks || !customData.method_10573(COLORS_TAG, 11)) return original
        val colors = customData.method_10561(COLORS_TAG)
        if (colors.size != 3) return original
        // Out-of-range entries are turned into the sentinel, so [0x00FF00, -5, 0x1000000] gives a
        // primary of 0x00FF00 with the trim and gem untouched.
        fun color(value: Int) = if (value in 0..0xFFFFFF) value else ORIGINAL
        val key = when (slot) {
            // Only these four slots are tinted, and only the first two keep the third (gem)
            // colour.
            class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166 ->
                Key(original, color(colors[0]), color(colors[1]),
                    if (slot == class_1304.field_6169 || slot == class_1304.field_6174) color(colors[2]) else ORIGINAL)
            else -> return original
        }
        if (key.primary == ORIGINAL && key.trim == ORIGINAL && key.gem == ORIGINAL) return original
        // A cached null source means the materials could not be read, so no tint is attempted.
        if (sources[original] == null && original in sources) return original
        // A miss queues the key and returns the original for now; the tinted id is returned once
        // tick has uploaded it. Keys that failed, or any key once 64 are queued, are not queued.
        return resident[key] ?: if (key !in failed && pending.size < MAX_PENDING) {
            pending += key
            original
        } else original
    }

    fun tick() {
        // The count is fixed before the loop starts and each pass removes one key, so first()
        // never runs on an empty set.
        repeat(minOf(UPLOADS_PER_TICK, pending.size)) {
            val key = pending.first()
            pending.remove(key)
            if (key in resident) return@repeat
            // If the source cannot be read, the key is dropped without being marked failed;
            // textureFor then stops queuing it through the cached null.
            val source = source(key.texture) ?: return@repeat
            val image = compose(source, key)
            val client = class_310.method_1551()
            val id: class_2960
            if (freeSlots.isNotEmpty()) {
                id = freeSlots.removeFirst()
            } else {
                // The first entry is the least recently used one; its registered texture is
                // released before the id is reused.
                val oldest = resident.entries.iterator()
                id = oldest.next().value
                oldest.remove()
                client.field_1764.method_4615(id)
            }
            var texture: class_1043? = null
            try {
                texture = class_1043(image)
                client.field_1764.method_4616(id, texture)
                resident[key] = id
            } catch (error: Exception) {
                // Once the texture wraps the image, closing the texture is used instead of closing
                // the image directly. The id goes back to the free pool.
                texture?.close() ?: image.close()
                freeSlots.addLast(id)
                // Failures are capped at 64, dropping the oldest, so a key that failed long ago
                // can be queued again.
                if (failed.size >= MAX_PENDING) failed.remove(failed.first())
                failed += key
                DeltaClient.logger.warn("Unable to upload Aether infusion texture {}", key.texture, error)
            }
        }
    }

    fun clear() {
        val textures = class_310.method_1551().field_1764
        resident.values.forEach(textures::method_4615); resident.clear(); pending.clear(); failed.clear(); sources.clear()
        freeSlots.clear(); freeSlots.addAll(textureSlots)
    }

    private fun source(texture: class_2960): Source? {
        // A cached null marks a texture whose materials could not be read
        if (texture in sources) return sources[texture]
        val loaded = runCatching {
            val resources = class_310.method_1551().method_1478()
            resources.getResourceOrThrow(texture).method_14482().use { raw ->
                class_1011.method_4309(raw).use { material ->
                    resources.getResourceOrThrow(checkNotNull(masks[texture])).method_14482().use { maskStream ->
                        class_1011.method_4309(maskStream).use { mask ->
                            val expectedWidth = if (texture == ULTRA_ELYTRA) 64 else 128
                            require(
                                material.method_4307() == expectedWidth && material.method_4323() == expectedWidth / 2 &&
                                    mask.method_4307() == material.method_4307() && mask.method_4323() == material.method_4323()
                            ) {
                                "Infusion mask and texture must match the authored atlas for $texture"
                            }
                            val pixels = IntArray(material.method_4307() * material.method_4323())
                            val materials = ByteArray(pixels.size)
                            for (y in 0 until material.method_4323()) for (x in 0 until material.method_4307()) {
                                val i = y * material.method_4307() + x
                                pixels[i] = material.method_4315(x, y)
                                val marker = mask.method_4315(x, y)
                                // A pixel gets a material only when both it and its mask pixel are
                                // fully opaque. The lowest mask byte takes priority over the
                                // second, and the second over the third.
                                if (pixels[i] ushr 24 == 0xFF && marker ushr 24 == 0xFF) {
                                    materials[i] = when {
                                        marker and 0xFF != 0 -> 1
                                        marker ushr 8 and 0xFF != 0 -> 2
                                        marker ushr 16 and 0xFF != 0 -> 3
                                        else -> 0
                                    }.toByte()
                                }
                            }
                            Source(material.method_4307(), material.method_4323(), pixels, materials)
                        }
                    }
                }
            }
        }.onFailure { DeltaClient.logger.warn("Unable to read Aether infusion materials for {}; keeping original texture", texture, it) }.getOrNull()
        sources[texture] = loaded
        return loaded
    }

    private fun compose(source: Source, key: Key) = class_1011(source.width, source.height, false).also { image ->
        for (i in source.pixels.indices) {
            val tint = when (source.materials[i].toInt()) { 1 -> key.primary; 2 -> key.trim; 3 -> key.gem; else -> ORIGINAL }
            // The pixel index is split back into coordinates; for a width of 128, index 300 is x
            // 44, y 2.
            image.method_4305(i % source.width, i / source.width, if (tint == ORIGINAL) source.pixels[i] else tintedPixel(source.pixels[i], tint))
        }
    }

    private fun tintedPixel(original: Int, tint: Int): Int {
        // The weights add up to 256, so +128 followed by ushr 8 rounds a weighted brightness into
        // 0..255. For opaque white this gives (256·255+128) ushr 8 = 255.
        val linear = (54 * (original and 0xFF) + 183 * (original ushr 8 and 0xFF) + 19 * (original ushr 16 and 0xFF) + 128) ushr 8
        // Scales the tint by the brightness with rounding. With brightness 255 and tint 0xFF8000,
        // this gives red 255, green 128 and blue 0.
        val red = ((tint ushr 16 and 0xFF) * linear + 127) / 255
        val green = ((tint ushr 8 and 0xFF) * linear + 127) / 255
        val blue = ((tint and 0xFF) * linear + 127) / 255
        // Alpha is kept, and the tint's red goes into the lowest byte, so the example above
        // becomes 0xFF0080FF.
        return original and 0xFFFFFF.inv() or red or (green shl 8) or (blue shl 16)
    }
}
