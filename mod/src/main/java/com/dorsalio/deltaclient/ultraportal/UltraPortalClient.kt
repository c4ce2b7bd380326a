/*
 * Keeps the client's copy of portal state sent by the server. JSON packets are checked and parsed
 * on the client executor, and they either replace the current server name and endpoint list or
 * open or refresh a prompt screen. Join and disconnect events record which handler and sender own
 * the live connection, and state packets from any other sender are dropped. The block-outline hook
 * reads currentServer and portals on every call, and sendAction sends begin, link or cancel
 * requests back to the server.
 */
package com.dorsalio.deltaclient.ultraportal

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.fabricmc.fabric.api.networking.v1.PacketSender
import net.minecraft.class_2350
import net.minecraft.class_2960
import org.slf4j.LoggerFactory

@Environment(EnvType.CLIENT)
object UltraPortalClient {
    private val logger = LoggerFactory.getLogger("DeltaClient/UltraPortals")
    var currentServer: String? = null
        private set
    var portals: List<UltraPortalEndpoint> = emptyList()
        private set
    /**
     * Called with the new server name when it changes, and with null whenever the state is
     * cleared.
     */
    var onServerIdentity: ((String?) -> Unit)? = null

    /**
     * The handler and sender from the latest accepted join are compared with === so that events
     * from stale connections can be ignored.
     */
    private var connectionOwner: net.minecraft.class_634? = null
    private var connectionSender: PacketSender? = null

    fun initialize() {
        ClientPlayNetworking.registerGlobalReceiver(UltraPortalStatePacket.ID) { packet, context ->
            val sender = context.responseSender()
            context.client().execute {
                // Packets from an earlier connection's sender are discarded, so a late packet
                // cannot refill the state after a reconnect.
                if (connectionSender === sender) apply(packet.json)
            }
        }
        ClientPlayConnectionEvents.JOIN.register { handler, sender, client ->
            client.execute {
                // Ignore joins from a connection that is no longer the current one.
                if (client.method_1562() !== handler) return@execute
                connectionOwner = handler
                connectionSender = sender
                clear()
            }
        }
        ClientPlayConnectionEvents.DISCONNECT.register(::disconnected)
        WorldRenderEvents.BLOCK_OUTLINE.register { context, outline ->
            val dimension = context.world().method_27983().method_29177().toString()
            // Returning false suppresses the normal outline, so a block's outline is hidden
            // whenever shouldHide is true for this server, dimension and portal list.
            !UltraPortalOutline.shouldHide(
                outline.blockState(), outline.blockPos(), currentServer, dimension, portals
            )
        }
        UltraPortalRenderer.initialize()
    }

    /** Only the current connection owner clears the state. */
    internal fun disconnected(handler: net.minecraft.class_634, client: net.minecraft.class_310): Unit =
        client.execute {
            if (connectionOwner !== handler) return@execute
            connectionOwner = null
            connectionSender = null
            clear()
        }

    fun clear() {
        val client = net.minecraft.class_310.method_1551()
        // When the check fails, clear re-posts itself through execute, so the fields and the
        // screen only change inside the executor.
        if (!client.method_18854()) return client.execute { clear() }
        currentServer = null
        portals = emptyList()
        onServerIdentity?.invoke(null)
        // An open portal screen is closed because its prompt belongs to the state that was just
        // dropped.
        if (client.field_1755 is UltraPortalScreen) client.method_1507(null)
    }

    private fun identify(server: String) {
        // A blank name or one over 128 characters throws, and apply catches the error and logs it.
        require(server.isNotBlank() && server.length <= 128)
        // The same server keeps its portals and skips the callback. A new server empties portals
        // until the next sync.
        if (currentServer != server) {
            currentServer = server
            portals = emptyList()
            onServerIdentity?.invoke(server)
        }
    }

    private fun apply(json: String) {
        try {
            val root = JsonParser.parseString(json).asJsonObject
            when (root.string("op")) {
                "identity" -> identify(root.string("server"))
                "sync" -> {
                    val server = root.string("server")
                    val array = root.getAsJsonArray("portals")
                    require(array.size() <= 128)
                    // Each endpoint is parsed with its target, but the target is parsed without
                    // its own target, so nesting stops at one level.
                    val next = array.map { endpoint(it.asJsonObject, true) }
                    // Every check runs before identify or the assignment, so a rejected sync
                    // leaves the old state intact.
                    require(next.all { it.server == server })
                    identify(server)
                    portals = next
                }
                "prompt" -> {
                    val prompt = UltraPortalPrompt(
                        id = root.string("id"),
                        linked = root.get("linked")?.asBoolean ?: false,
                        canLink = root.get("canLink")?.asBoolean ?: false,
                        pendingExpiresAt = root.get("pendingExpiresAt")?.takeUnless { it.isJsonNull }?.asLong ?: 0L,
                        status = root.get("status")?.takeUnless { it.isJsonNull }?.asString?.take(1024).orEmpty(),
                    )
                    require(prompt.id.isNotBlank() && prompt.id.length <= 128)
                    val client = net.minecraft.class_310.method_1551()
                    val screen = client.field_1755
                    // A screen already showing this id is updated in place. Otherwise a new screen
                    // replaces whatever is open.
                    if (screen is UltraPortalScreen && screen.portalId == prompt.id) screen.update(prompt)
                    else client.method_1507(UltraPortalScreen(prompt))
                }
            }
        } catch (error: Throwable) {
            // Any parse or require failure, including a missing key, ends here. An unknown op does
            // nothing.
            logger.warn("Ignoring invalid Ultra Space portal metadata: {}", error.message)
        }
    }

    private fun endpoint(root: JsonObject, includeTarget: Boolean): UltraPortalEndpoint {
        val id = root.string("id")
        val server = root.string("server")
        val dimension = root.string("dimension")
        // Only x or z is accepted, in either case, so "Z" maps to the z axis. The value "y" or
        // anything else throws.
        val axis = when (root.string("axis").lowercase()) {
            "x" -> class_2350.class_2351.field_11048
            "z" -> class_2350.class_2351.field_11051
            else -> error("Portal axis must be horizontal")
        }
        val width = root["width"].asInt
        val height = root["height"].asInt
        val x = root["x"].asInt
        val y = root["y"].asInt
        val z = root["z"].asInt
        require(id.isNotBlank() && id.length <= 128 && server.isNotBlank() && server.length <= 128)
        require(class_2960.method_12829(dimension) != null)
        // For example, width 2 and height 3 pass, but width 1 or height 22 throws.
        require(width in 2..21 && height in 3..21)
        require(x in -30_000_000..30_000_000 && z in -30_000_000..30_000_000 && y in -2048..2048)
        // A target is read only when includeTarget is true and the value is present and non-null.
        val target = root["target"]
            ?.takeUnless { it.isJsonNull }
            ?.takeIf { includeTarget }
            ?.asJsonObject
            ?.let { endpoint(it, false) }
        return UltraPortalEndpoint(id, server, dimension, x, y, z, axis, width, height, target)
    }

    fun sendAction(id: String, action: String): Boolean {
        // An unknown action, or a channel the server cannot receive, returns false without sending
        // anything.
        if (action !in setOf("begin", "link", "cancel") || !ClientPlayNetworking.canSend(UltraPortalActionPacket.ID)) return false
        val body = com.google.gson.JsonObject().apply {
            addProperty("id", id)
            addProperty("action", action)
        }
        ClientPlayNetworking.send(UltraPortalActionPacket(body.toString()))
        return true
    }

    /**
     * This throws on a missing key or a non-string value, and callers rely on apply's catch to
     * handle it.
     */
    private fun JsonObject.string(key: String): String = this[key].asString
}
