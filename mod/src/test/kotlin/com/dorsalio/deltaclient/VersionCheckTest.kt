/*
 * Checks that when the version endpoint reports a required update, the client drops the title
 * screen for the update wall and that the wall's close button quits the game. A loopback HTTP
 * server answers GET /v1/version-check and records the query it receives. The test points the mod
 * at that server through a system property, opens the title screen, then polls until the wall
 * appears. It then checks the reported versions, the blocking flag and the drawn version text, and
 * clicks the X.
 */
package com.dorsalio.deltaclient

import com.dorsalio.deltaclient.gui.DeltaTitleScreen
import com.dorsalio.deltaclient.gui.versioncheck.VersionCheckScreen
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class VersionCheckTest {
    @Test
    fun `a reported required update replaces the title screen with the update wall, whose X quits`() {
        val titleShown = CountDownLatch(1)
        // Written on the server's handler thread and read by the test thread only after the wall
        // has appeared.
        var query: String? = null
        // A local answer in the shape of GET /v1/version-check; it waits until the title screen shows.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/v1/version-check") { exchange ->
            query = exchange.requestURI.query
            // The 10 second timeout stops the handler from hanging if countDown is never reached.
            titleShown.await(10, TimeUnit.SECONDS)
            val body = """{"latest_version":"5.7.0","client_version":"5.6.4","update_required":true}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // Set before the host starts and before the title screen opens.
            System.setProperty("deltaclient.apiUrl", "http://127.0.0.1:${server.address.port}/")
            val host = StandInHost.start()
            host.client().method_1507(DeltaTitleScreen())
            titleShown.countDown()
            val deadline = System.currentTimeMillis() + 10_000
            // The check answers asynchronously, so this polls every 20 ms and gives up after 10
            // seconds; the assertion below then reports the failure.
            while (host.client().field_1755 !is VersionCheckScreen && System.currentTimeMillis() < deadline) Thread.sleep(20)
            assertTrue(host.client().field_1755 is VersionCheckScreen)
            // The client sends its own version, 5.6.4, as the only query parameter.
            assertEquals("version=5.6.4", query)
            assertTrue(VersionCheck.shouldBlockTitle())
            assertTrue(host.renderScreen().any { it.text == "v5.6.4 > v5.7.0" })
            // The X sits at the right end of the header ribbon of the centred 345x207 frame.
            host.click((854 - 345) / 2 + 20 + 305 - 12 - 2 + 1.0, (480 - 207) / 2 + 13 + 3 + 1.0)
            assertTrue(host.client().stopping())
        } finally {
            // Runs even when an assertion fails, with no grace delay, so the port is freed.
            server.stop(0)
        }
    }
}
