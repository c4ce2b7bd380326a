package com.dorsalio.deltaclient.skinoverlay

import com.dorsalio.deltaclient.mixin.HttpTextureAccessor
import com.dorsalio.deltaclient.network.skinoverlay.SkinOverlaySyncPacket
import com.dorsalio.deltaclient.util.assetResource
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.class_1011
import net.minecraft.class_1043
import net.minecraft.class_1046
import net.minecraft.class_156
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_8685
import org.slf4j.LoggerFactory

/**
 * Client-side owner of skin-overlay presentation.
 *
 * For each costumed player we build a **composite skin**: the player's real skin with the costume
 * art alpha-blended over it, compiled into a fresh texture. That composite becomes the player's
 * resolved skin.
 *
 * Compose is dispatched to the worker pool, and a failure backs off for a while instead of latching.
 */
object SkinOverlayClient {

    private val logger = LoggerFactory.getLogger("SkinOverlayClient")

    private const val FAIL_BACKOFF_MS = 30_000L

    /** uuid -> costume/overlay id. */
    private val overlays = ConcurrentHashMap<UUID, String>()

    /** uuid -> the composite currently applied to their skin. */
    private val resident = ConcurrentHashMap<UUID, Resident>()

    /** uuid -> the key we are currently composing off-thread (render-thread-owned). */
    private val pending = HashMap<UUID, Key>()

    /** Failed keys -> earliest retry time. Render-thread-owned. */
    private val failedUntil = HashMap<Key, Long>()

    /** Decoded costume art per `overlayId/variant`. */
    private val overlayArt = ConcurrentHashMap<String, IntArray>()

    private data class Key(val baseTexture: class_2960, val overlayId: String, val model: class_8685.class_7920)

    private class Resident(val key: Key, val skin: class_8685, val id: class_2960)

    /** Plain pixel data, safe to hand to the worker pool. */
    private class RawImage(val width: Int, val height: Int, val pixels: IntArray)

    /** True while [uuid]'s skin is the composite. */
    @JvmStatic
    fun isCompositeActive(uuid: UUID): Boolean = resident.containsKey(uuid)

    /**
     * Returns the skin to render for [uuid], or null to leave the base skin untouched. The first call
     * for a costumed player queues the compose and a later call picks up its result.
     */
    @JvmStatic
    fun maybeOverlay(uuid: UUID, base: class_8685?): class_8685? {
        base ?: return null
        val overlayId = overlays[uuid] ?: return null
        val key = Key(base.comp_1626(), overlayId, base.comp_1629())

        resident[uuid]?.let { r ->
            if (r.key == key) {
                // Vanilla may hand back a rebuilt skin; keep the composite paired with the base's
                // current fields.
                if (r.skin.comp_1627() != base.comp_1627() || r.skin.comp_1628() != base.comp_1628()) {
                    // Only the texture id is swapped; every other field comes from the current
                    // base so cape, elytra, model and secure flag stay in step with vanilla.
                    val paired = class_8685(
                        r.id, base.comp_1911(), base.comp_1627(), base.comp_1628(), base.comp_1629(), base.comp_1630(),
                    )
                    resident[uuid] = Resident(r.key, paired, r.id)
                    return paired
                }
                return r.skin
            }
            // The base skin or model changed: the old composite was baked against a different base.
            // Drop it and compose fresh.
            evict(uuid)
        }

        // Pending holds one key per player, so a base or model change starts a new compose and
        // makes the older one's result fail the check in finishCompose.
        if (pending[uuid] == key) return null // already in flight
        val retryAt = failedUntil[key]
        if (retryAt != null) {
            if (class_156.method_658() < retryAt) return null // failed recently; do not hammer
            failedUntil.remove(key) // backoff elapsed: retry
        }

        startCompose(uuid, key, base)
        return null
    }

    /** Applies a server sync/remove. */
    fun apply(replaceAll: Boolean, entries: List<SkinOverlaySyncPacket.Entry>) {
        // Runs on the render thread because pending and failedUntil are plain HashMaps and evict()
        // releases textures.
        class_310.method_1551().execute {
            if (replaceAll) {
                // In a full replace an empty id counts as absent, so those players are also
                // dropped here before the per-entry pass.
                val incoming = entries.filter { it.overlayId.isNotEmpty() }.associate { it.uuid to it.overlayId }
                for (uuid in overlays.keys.toList()) {
                    if (uuid !in incoming) {
                        overlays.remove(uuid)
                        evict(uuid)
                    }
                }
            }
            entries.forEach { e ->
                if (e.overlayId.isEmpty()) {
                    overlays.remove(e.uuid)
                    evict(e.uuid)
                } else if (!SkinOverlaySyncPacket.isValidId(e.overlayId)) {
                    logger.warn("Dropping skin overlay with invalid id '{}'", e.overlayId)
                } else if (overlays.put(e.uuid, e.overlayId) != e.overlayId) {
                    evict(e.uuid) // a (re)assignment invalidates the old composite
                }
            }
        }
    }

    /** Drops everything we own. */
    fun clear() {
        class_310.method_1551().execute {
            overlays.clear()
            // The keys are copied first because evict() removes from resident while iterating.
            resident.keys.toList().forEach(::evict)
            pending.clear()
            failedUntil.clear()
            overlayArt.clear()
        }
    }

    /** Removes a player's composite and unregisters its dynamic texture. Render-thread. */
    private fun evict(uuid: UUID) {
        pending.remove(uuid)
        val r = resident.remove(uuid) ?: return
        // Releases the composite's dynamic texture; failures are ignored.
        runCatching { class_310.method_1551().field_1764.method_4615(r.id) }
    }

    /** Snapshots the base skin and composes it on the worker pool. Render-thread entry point. */
    private fun startCompose(uuid: UUID, key: Key, base: class_8685) {
        pending[uuid] = key

        // A dynamic texture is read from its in-memory image, a downloaded skin from its cached file,
        // and anything else is loaded as a resource.
        val tex = runCatching { class_310.method_1551().field_1764.method_4619(key.baseTexture) }.getOrNull()
        // The snapshot is taken here on the render thread because the texture manager and a
        // dynamic texture's image are not touched from the worker pool; only plain pixels, a file,
        // or a resource id cross threads.
        val source: Any = when (tex) {
            // The dynamic texture's backing image may be gone, leaving nothing to read pixels from;
            // the missing file of a downloaded skin is handled the same way.
            is class_1043 -> tex.method_4525()?.let(::rawOf)
            is class_1046 -> (tex as HttpTextureAccessor).file
            else -> key.baseTexture
        } ?: run {
            // Nothing readable means the compose cannot start; finishing with null records a
            // backoff for this key so every frame does not retry immediately.
            finishCompose(uuid, key, base, null)
            return
        }

        // Work runs on the worker pool and the result is handed back through the client executor,
        // so pending, failedUntil and the texture manager are only touched on the render thread.
        class_156.method_27958().execute {
            val composed = runCatching { composeOffThread(source, key) }
                .onFailure { logger.warn("Skin overlay '{}' for {} failed: {}", key.overlayId, uuid, it.toString()) }
                .getOrNull()
            class_310.method_1551().execute { finishCompose(uuid, key, base, composed) }
        }
    }

    /** Registers the composite and swaps the skin in. On null, records a backoff instead. Render-thread. */
    private fun finishCompose(uuid: UUID, key: Key, base: class_8685, image: class_1011?) {
        // Identity check against pending guards against a result that arrives after evict() or a
        // newer startCompose() replaced the entry; without it a stale composite could be
        // registered over the current one.
        if (pending[uuid] != key) {
            // Superseded by a newer key, or the player was removed / the overlay changed while in flight.
            image?.close()
            return
        }
        pending.remove(uuid)
        // Pending can still match after the overlay id changed if the new id equals neither
        // pending nor resident, so the overlay map is checked separately before registering.
        if (overlays[uuid] != key.overlayId) {
            image?.close() // removed or switched to a different costume mid-compose
            return
        }
        if (image == null) {
            // Backoff instead of latching: a failure retries after FAIL_BACKOFF_MS.
            failedUntil[key] = class_156.method_658() + FAIL_BACKOFF_MS
            return
        }
        // The id includes uuid, overlay and model, so one player's slim and wide composites never
        // share a texture id.
        val id = assetResource("skin_overlay/$uuid/${key.overlayId}/${key.model.method_52856()}")
        val ok = runCatching { class_310.method_1551().field_1764.method_4616(id, class_1043(image)) }.isSuccess
        if (!ok) {
            image.close()
            // Registration failure is treated like a compose failure: the image is released and
            // the key backs off for FAIL_BACKOFF_MS, e.g. 30000 ms after the current time.
            failedUntil[key] = class_156.method_658() + FAIL_BACKOFF_MS
            return
        }
        val skin = class_8685(
            id, base.comp_1911(), base.comp_1627(), base.comp_1628(), base.comp_1629(), base.comp_1630(),
        )
        resident[uuid] = Resident(key, skin, id)
    }

    /** Off-thread pixel pass: read base -> normalize -> alpha-blend costume -> native image. No GL. */
    private fun composeOffThread(source: Any, key: Key): class_1011 {
        val raw = when (source) {
            is File -> source.inputStream().use { class_1011.method_4309(it) }.consume(::rawOf)
            is class_2960 -> readResource(source)
            is RawImage -> source
            else -> error("unreachable")
        }
        val base = normalize(raw) ?: error("unsupported base skin ${raw.width}x${raw.height}")

        // A missing costume throws so the failure reaches finishCompose as null and starts the
        // backoff.
        val overlay = checkNotNull(loadOverlay(key.overlayId, key.model)) { "no costume art for '${key.overlayId}'" }
        val composed = SkinOverlayComposer.compose(base, overlay)

        // Output is always 64x64 because normalize() has already expanded 64x32 bases and rejected
        // every other size; pixel (x, y) comes from index y * 64 + x, e.g. (3, 2) is 131.
        val out = class_1011(64, 64, true)
        for (y in 0 until 64) {
            for (x in 0 until 64) out.method_4305(x, y, composed[y * 64 + x])
        }
        return out
    }

    /** Decoded, 64x64, normalized costume art — preferring the variant matching the player's model. */
    private fun loadOverlay(overlayId: String, model: class_8685.class_7920): IntArray? {
        val suffix = "/${model.method_52856()}"
        // The cache key is per model, so a fallback variant is stored under the requested model's
        // suffix and the warning is logged only once per pair.
        overlayArt[overlayId + suffix]?.let { return it }
        val slim = assetResource("textures/skin_overlays/${overlayId}_slim.png")
        val wide = assetResource("textures/skin_overlays/$overlayId.png")
        // Prefer the variant matching the player's model; fall back to the other so a costume shipped for
        // only one arm width still renders.
        val order = if (model == class_8685.class_7920.field_41122) listOf(slim, wide) else listOf(wide, slim)
        for (loc in order) {
            val img = runCatching { readResource(loc) }.getOrNull() ?: continue
            val pixels = normalize(img) ?: run {
                logger.warn("Costume art {} is {}x{}, expected 64x64", loc, img.width, img.height)
                continue
            }
            // A warning means the first choice was missing or the wrong size and the other arm
            // width is in use.
            if (loc != order[0]) {
                logger.warn("Costume '{}' has no {} variant, using the other one", overlayId, model.method_52856())
            }
            overlayArt[overlayId + suffix] = pixels
            return pixels
        }
        return null
    }

    /** 64x32 legacy skins are expanded; 64x64 passes through; any other size is unsupported. */
    private fun normalize(raw: RawImage): IntArray? = when {
        raw.width == 64 && raw.height == 64 -> raw.pixels
        raw.width == 64 && raw.height == 32 -> SkinOverlayComposer.expandLegacy(raw.pixels)
        else -> null
    }

    private fun readResource(loc: class_2960): RawImage {
        val resource = class_310.method_1551().method_1478().method_14486(loc)
            .orElseThrow { IllegalStateException("missing resource $loc") }
        return resource.method_14482().use { class_1011.method_4309(it) }.consume(::rawOf)
    }

    private fun rawOf(image: class_1011): RawImage {
        val w = image.method_4307()
        val h = image.method_4323()
        val pixels = image.method_48463()
        return RawImage(w, h, pixels)
    }

    /**
     * Closes the native image even if block throws, so decode failures do not leak native memory.
     */
    private inline fun <T> class_1011.consume(block: (class_1011) -> T): T {
        try {
            return block(this)
        } finally {
            close()
        }
    }
}
