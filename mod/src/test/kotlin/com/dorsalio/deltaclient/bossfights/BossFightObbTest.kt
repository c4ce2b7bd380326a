/*
 * Checks two boss-fight client paths through the host. A synced hitbox payload puts its box among
 * the world's rendered lines until a payload for the same id with a null box removes it. A
 * projectile tracked by EarlyEntityRemovals stays in the world through 59 ticks and is gone after
 * the 60th.
 */
package com.dorsalio.deltaclient.bossfights

import com.dorsalio.deltaclient.network.EarlyEntityRemovals
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1297
import net.minecraft.class_238
import net.minecraft.class_2960
import org.joml.Quaternionf
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BossFightObbTest {
    private val host = StandInHost.start()
    private val id = class_2960.method_60655("bossfights", "tail")

    private fun lines() = host.renderWorld()["lines"].orEmpty()

    @Test
    fun `synced hitboxes draw in the debug pass until the server removes them`() {
        host.deliver(BossFightObbSyncPayload(id, SyncedObb(class_238(0.0, 0.0, 0.0, 2.0, 4.0, 2.0), Quaternionf())))
        assertTrue(lines().any { it.contentEquals(doubleArrayOf(0.0, 0.0, 0.0, 2.0, 4.0, 2.0)) })
        host.deliver(BossFightObbSyncPayload(id, null))
        assertTrue(lines().isEmpty())
    }

    @Test
    fun `a boss projectile still present after its lifetime is discarded`() {
        val world = host.client().field_1687!!
        val projectile = class_1297("projectile").also { world.addEntity(it) }
        EarlyEntityRemovals.trackLateBossProjectile(projectile.method_5628())
        // Ticking 59 and then 1 shows the projectile is still there on the last tick before
        // removal, which a single tick(60) could not show.
        host.tick(59)
        assertEquals(projectile, world.method_8469(projectile.method_5628()))
        host.tick(1)
        assertNull(world.method_8469(projectile.method_5628()))
    }
}
