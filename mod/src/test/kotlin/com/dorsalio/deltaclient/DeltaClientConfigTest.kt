/*
 * Checks how DeltaClientConfig loads and saves deltaclient.json in the loader's config folder, and
 * how stopping the client mirrors that folder to a backup. The tests share that one file on disk,
 * so each writes the content it needs before loading.
 */
package com.dorsalio.deltaclient

import net.fabricmc.loader.api.FabricLoader
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File

class DeltaClientConfigTest {
    private val configFile = FabricLoader.getInstance().configDir.resolve("deltaclient.json").toFile()

    @Test
    fun `a corrupt file is set aside, defaults are used and a change is saved back`() {
        configFile.parentFile.mkdirs()
        configFile.writeText("{ not json")
        DeltaClientConfig.load()
        assertEquals("delta", DeltaClientConfig.data.platform)
        // The unreadable file is kept under a name that starts with deltaclient.json.corrupt-, so
        // only that prefix is checked.
        assertTrue(configFile.parentFile.listFiles()!!.any { it.name.startsWith("deltaclient.json.corrupt-") })

        DeltaClientConfig.data.crowdMode = "OFF"
        DeltaClientConfig.save()
        // Reloading reads the saved value from disk, which shows the save replaced the corrupt
        // file with a readable one.
        DeltaClientConfig.load()
        assertEquals("OFF", DeltaClientConfig.data.crowdMode)
    }

    @Test
    fun `a file from a newer version is set aside`() {
        configFile.parentFile.mkdirs()
        // Version 2 counts as newer, so the file's platform value is ignored and the default comes
        // back.
        configFile.writeText("""{"platform":"academy","version":2}""")
        DeltaClientConfig.load()
        assertEquals("delta", DeltaClientConfig.data.platform)
    }

    @Test
    fun `client stop mirrors the config folder to the app-data backup`() {
        val host = StandInHost.start()
        val other = File("config/other-mod.json")
        other.parentFile.mkdirs()
        other.writeText("""{"x":1}""")
        host.stop()
        // The backup sits under XDG_DATA_HOME and keeps each file's path relative to the working
        // directory, here config/other-mod.json.
        val backup = File(System.getenv("XDG_DATA_HOME"), ".cobblemondelta/configs/config/other-mod.json")
        assertEquals("""{"x":1}""", backup.readText())
        assertTrue(!File(backup.parentFile, "deltaclient.json").exists())
    }
}
