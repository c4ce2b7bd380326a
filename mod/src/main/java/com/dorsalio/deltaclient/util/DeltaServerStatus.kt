package com.dorsalio.deltaclient.util

import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.util.Hashtable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import javax.naming.directory.InitialDirContext
import kotlin.text.Charsets
import net.minecraft.class_156
import net.minecraft.class_642
import org.slf4j.LoggerFactory

/**
 * Live player count for the Delta server.
 *
 * Runs the Server List Ping handshake off-thread and stores the reported online
 * count in [onlinePlayers], pinging at most every 30s.
 */
object DeltaServerStatus {
    private val logger = LoggerFactory.getLogger("DeltaServerStatus")
    const val ADDRESS = "mc.status-host.example"
    // Port used when no SRV record is found.
    private const val DEFAULT_PORT = 25565
    // Protocol version sent in the handshake; -1 is used for status-only pings.
    private const val PROTOCOL_VERSION = -1
    private const val CONNECT_TIMEOUT_MS = 5_000
    private const val READ_TIMEOUT_MS = 5_000
    private const val PING_INTERVAL_MS = 30_000L
    private const val MAX_RESPONSE_BYTES = 2 * 1024 * 1024

    // Server-list entry for the Delta server.
    val serverData: class_642 = class_642("Cobblemon Delta", ADDRESS, class_642.class_8678.field_45611).apply {
        method_2995(class_642.class_643.field_3768)
    }

    @Volatile var onlinePlayers: Int? = null
        private set
    @Volatile private var endpoint: Endpoint? = null
    private val pinging = AtomicBoolean(false)
    @Volatile private var lastPingStart = 0L

    private val executor: ExecutorService =
        Executors.newSingleThreadExecutor { r ->
            Thread(r, "DeltaServerStatus-ping").apply { isDaemon = true }
        }

    fun tick() {
        val now = class_156.method_658()
        // Zero means no ping has started yet, so the first tick always pings; after that a new
        // ping starts at most once per 30s interval.
        if (lastPingStart != 0L && now - lastPingStart < PING_INTERVAL_MS) return
        // Only one ping runs at a time; a tick that loses this race returns without touching
        // lastPingStart.
        if (!pinging.compareAndSet(false, true)) return
        // Stamped when the ping starts, not when it ends, so a slow or failed ping still waits the
        // full interval before retrying.
        lastPingStart = now

        executor.execute {
            try {
                onlinePlayers = pingOnce()
            } catch (e: Exception) {
                // Unreachable / not on the server: leave the last-known values in place.
                logger.debug("Status ping to {} failed: {}", ADDRESS, e.toString())
            } finally {
                // Cleared on every path, including failure, or no later tick could ever start
                // another ping.
                pinging.set(false)
            }
        }
    }

    /** Sends the handshake + status request and returns the reported online count. */
    private fun pingOnce(): Int {
        // The endpoint is cached once a lookup completes; the fallback used when the SRV lookup
        // fails is not cached, so a later ping retries the lookup.
        val target = endpoint ?: override ?: resolveEndpoint()
        Socket().use { socket ->
            socket.connect(InetSocketAddress(target.host, target.port), CONNECT_TIMEOUT_MS)
            socket.soTimeout = READ_TIMEOUT_MS

            val out = DataOutputStream(socket.getOutputStream())
            val input = DataInputStream(socket.getInputStream())

            // Handshake (0x00): protocol version, host, port, next state = 1 (status)
            writePacket(out, ByteArrayOutputStream().let { buf ->
                DataOutputStream(buf).apply {
                    writeVarInt(0x00)
                    writeVarInt(PROTOCOL_VERSION)
                    // The handshake carries the configured name, not the SRV target, while the
                    // port is the resolved one.
                    writeString(ADDRESS)
                    // writeShort keeps the low 16 bits, which covers any valid TCP port.
                    writeShort(target.port)
                    writeVarInt(1)
                }
                buf.toByteArray()
            })
            // Status request (0x00, empty body)
            writePacket(out, ByteArrayOutputStream().let { buf ->
                DataOutputStream(buf).apply { writeVarInt(0x00) }
                buf.toByteArray()
            })
            out.flush()

            // The outer length is read only to move past it.
            input.readVarInt() // packet length (unused; the JSON length drives the read)
            val packetId = input.readVarInt()
            require(packetId == 0x00) { "unexpected status packet id $packetId" }
            val jsonLength = input.readVarInt()
            // Rejects a zero or negative length and caps the buffer at 2 MiB before it is
            // allocated.
            require(jsonLength in 1..MAX_RESPONSE_BYTES) { "bad status length $jsonLength" }
            val payload = ByteArray(jsonLength)
            // Blocks until all bytes arrive; a stall longer than the 5s read timeout throws and is
            // logged in tick.
            input.readFully(payload)

            return JsonParser.parseString(payload.toString(Charsets.UTF_8))
                .asJsonObject.getAsJsonObject("players").get("online").asInt
        }
    }

    private data class Endpoint(val host: String, val port: Int)

    /** Overrides the address as host:port (system property deltaclient.statusAddress), e.g. a local test server. */
    private val override: Endpoint? = System.getProperty("deltaclient.statusAddress")
        ?.let { Endpoint(it.substringBeforeLast(':'), it.substringAfterLast(':').toInt()) }

    /** Honor an `_minecraft._tcp` SRV record (host + port), else fall back to direct resolution. */
    private fun resolveEndpoint(): Endpoint = try {
        val ctx = InitialDirContext(Hashtable<String, String>().apply {
            put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory")
            put("java.naming.provider.url", "dns:")
        })
        val attribute = try {
            ctx.getAttributes("_minecraft._tcp.$ADDRESS", arrayOf("SRV"))["SRV"]
        } finally {
            ctx.close()
        }
        if (attribute != null && attribute.size() > 0) {
            // SRV rdata is "priority weight port target"
            val parts = (attribute.get(0) as String).split(" ")
            // For rdata "0 5 25570 play.example.net." this gives host "play.example.net" and port
            // 25570; only the first record is used.
            Endpoint(parts[3].trimEnd('.'), parts[2].toInt()).also { endpoint = it }
        } else Endpoint(ADDRESS, DEFAULT_PORT).also { endpoint = it }
    } catch (e: Exception) {
        logger.debug("No SRV record for {} (using direct connect): {}", ADDRESS, e.toString())
        Endpoint(ADDRESS, DEFAULT_PORT)
    }

    // --- Minecraft VarInt packet framing ---

    private fun writePacket(out: DataOutputStream, data: ByteArray) {
        out.writeVarInt(data.size)
        out.write(data)
    }

    private fun DataOutputStream.writeString(value: String) {
        val bytes = value.toByteArray(Charsets.UTF_8)
        writeVarInt(bytes.size)
        write(bytes)
    }

    private fun DataOutputStream.writeVarInt(value: Int) {
        var v = value
        while (true) {
            // Negative values never pass this test until ushr has shifted in zeros, so -1 is
            // written as five bytes: FF FF FF FF 0F.
            if (v and 0x7F.inv() == 0) { writeByte(v); return }
            writeByte(v and 0x7F or 0x80)
            v = v ushr 7
        }
    }

    private fun DataInputStream.readVarInt(): Int {
        var numRead = 0
        var result = 0
        do {
            // A VarInt fits in at most 5 bytes (5 × 7 = 35 bits ≥ 32).
            if (numRead >= 5) throw IllegalArgumentException("VarInt too big")
            val read = readByte().toInt()
            // Groups arrive low bits first; 0xAC 0x02 decodes to 0x2C + (2 shl 7) = 300.
            result = result or (read and 0x7F shl 7 * numRead)
            numRead++
        } while (read and 0x80 != 0)
        return result
    }
}
