/*
 * Runs a one-shot status server on a loopback socket and points the client at it through the
 * deltaclient.statusAddress property. It then checks that the player count is fetched only after
 * the host disconnects, and that the count later appears on the title screen's join button. The
 * answering thread reads two length-prefixed packets before writing one response, so the ping must
 * send exactly two packets first.
 */
package com.dorsalio.deltaclient.util

import com.dorsalio.deltaclient.gui.DeltaTitleScreen
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_412
import net.minecraft.class_8662
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class DeltaServerStatusTest {
    /**
     * Reads a VarInt with seven bits per byte, lowest group first, where the high bit is set on
     * every byte but the last. For example, bytes 0xAC 0x02 give 0x2C + (2 shl 7) = 300.
     */
    private fun DataInputStream.varInt(): Int {
        var result = 0
        var shift = 0
        while (true) {
            val read = readByte().toInt()
            result = result or (read and 0x7F shl shift)
            if (read and 0x80 == 0) return result
            shift += 7
        }
    }

    @Test
    fun `outside a world the server's player count is asked for and shown on the join button`() {
        // A local server answering one status ping: handshake and request in, the status JSON out.
        val socket = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        val answering = Thread {
            socket.accept().use { client ->
                val input = DataInputStream(client.getInputStream())
                // Skips both incoming packets by their VarInt lengths, without parsing them.
                repeat(2) { input.readNBytes(input.varInt()) }
                val json = """{"players":{"max":500,"online":7}}""".toByteArray()
                val out = DataOutputStream(client.getOutputStream())
                out.writeByte(json.size + 3); out.writeByte(0); out.writeByte(json.size); out.write(json)
                out.flush()
            }
        }.apply { isDaemon = true; start() }
        System.setProperty("deltaclient.statusAddress", "127.0.0.1:${socket.localPort}")
        val host = StandInHost.start()
        host.tick(1)
        // While a world is open no count is fetched. Disconnecting and ticking once starts the
        // ping.
        assertNull(DeltaServerStatus.onlinePlayers)
        host.disconnect()
        host.tick(1)
        answering.join(10_000)
        val deadline = System.currentTimeMillis() + 5_000
        // The count is filled in asynchronously, so the test polls every 20 ms for up to five
        // seconds.
        while (DeltaServerStatus.onlinePlayers == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(7, DeltaServerStatus.onlinePlayers)

        host.client().method_1507(DeltaTitleScreen())
        val join = host.client().field_1755!!.children().filterIsInstance<class_8662>().single { it.method_25369().string == "Play on Cobblemon Delta" }
        assertEquals("Join 7 other players!", join.tooltip().text().string)
        host.click(join.method_46426() + 1.0, join.method_46427() + 1.0)
        // The click opens a class_412 aimed at the fixed server host, not at the loopback address
        // used for the ping.
        assertEquals("play.mc-server.example", (host.client().field_1755 as class_412).address().host())
        socket.close()
    }
}
