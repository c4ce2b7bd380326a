/*
 * Links a Cobblemon PC screen opened by clicking a PC block in VR to that block, so the screen can
 * be anchored to the block's monitor. A block use stores a pending request with a three-second
 * deadline. A PC screen for the same store that opens in that window turns the request into a
 * session. Summary screens opened from that PC, and the PC screen restored after them, are then
 * tracked on the session. Each client tick expires stale requests, ends sessions whose screen
 * changed, and closes the PC once its block stops passing validLocation. Both pieces of state are
 * cleared on disconnect or when VR is inactive.
 */
package com.dorsalio.deltaclient.vr

import com.cobblemon.mod.common.block.PCBlock
import com.cobblemon.mod.common.block.entity.PCBlockEntity
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.gui.pc.PCGUI
import com.cobblemon.mod.common.client.gui.pc.PCGUIConfiguration
import com.cobblemon.mod.common.client.gui.summary.Summary
import com.dorsalio.deltaclient.gui.pc.PcSummaryShortcut
import java.util.UUID
import kotlin.jvm.JvmStatic
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents
import net.minecraft.class_1657
import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_243
import net.minecraft.class_2383
import net.minecraft.class_2680
import net.minecraft.class_310
import net.minecraft.class_638

object VrPcController {
    /**
     * A click that is not followed by a matching PC screen within this many nanoseconds is
     * discarded, both in onPcOpened and in tick.
     */
    private const val OPEN_TIMEOUT_NANOS = 3_000_000_000L
    /**
     * Compared with the squared distance from the player to the base block position, which avoids
     * a square root; 9 blocks or more is out of range.
     */
    private const val MAX_DISTANCE_SQUARED = 9.0 * 9.0

    /**
     * Identifies one two-block PC by its lower block position, block, block entity and facing, all
     * of which validLocation rechecks against the world.
     */
    private data class Location(
        val level: class_638,
        val base: class_2338,
        val block: PCBlock,
        val entity: PCBlockEntity,
        val facing: class_2350
    )

    /**
     * deadline is an absolute System.nanoTime value.
     */
    private data class Pending(
        val location: Location,
        val deadline: Long
    )

    /**
     * pc is mutable because returning from a summary swaps in a new PC screen object; summary is
     * non-null only while a summary opened from pc is tracked.
     */
    private data class Session(
        val location: Location,
        var pc: PCGUI,
        var summary: Summary? = null
    )

    private var pending: Pending? = null
    private var session: Session? = null

    fun initialize() {
        // The provider returns null whenever there is no live session, so the bridge then has
        // nothing to anchor.
        VivecraftBridge.setScreenAnchorProvider { anchor() }
        ClientTickEvents.START_CLIENT_TICK.register(::tick)
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> clear() }
        // A PC screen opening while a VR click is pending is offered as the clicked PC.
        ScreenEvents.AFTER_INIT.register { _, screen, _, _ -> if (pending != null && screen is PCGUI) onPcOpened(screen.pc.uuid) }
    }

    @JvmStatic
    fun onBlockUse(state: class_2680, level: class_1937, pos: class_2338, player: class_1657) {
        val minecraft = class_310.method_1551()
        if (!level.field_9236 || player !== minecraft.field_1724) {
            return
        }

        // Any earlier pending click is dropped first, so a rejected use also cancels a previous
        // one.
        pending = null
        if (!VivecraftBridge.isActive ||
            minecraft.field_1755 != null ||
            !player.method_5805() ||
            player.method_7325() ||
            CobblemonClient.battle != null
        ) {
            return
        }

        if (level !is class_638) {
            return
        }
        val block = state.method_26204() as? PCBlock ?: return
        // Either half of the PC may be clicked; this resolves it to the base, which validLocation
        // expects to hold the BOTTOM part.
        val base = block.getBasePosition(state, pos).method_10062()
        val entity = level.method_8321(base) as? PCBlockEntity ?: return
        val facing = state.method_11654(class_2383.field_11177)
        val location = Location(level, base, block, entity, facing)
        if (validLocation(location, minecraft)) {
            // Example: nanoTime 1_000 gives a deadline of 3_000_001_000.
            pending = Pending(location, System.nanoTime() + OPEN_TIMEOUT_NANOS)
        }
    }

    @JvmStatic
    fun onPcOpened(storeId: UUID) {
        // The request and any old session are cleared before the checks, so a single screen
        // opening consumes the request even when it is rejected.
        val requested = pending
        pending = null
        session = null
        val minecraft = class_310.method_1551()
        if (requested == null ||
            System.nanoTime() > requested.deadline ||
            !VivecraftBridge.isActive
        ) {
            return
        }

        val pc = minecraft.field_1755 as? PCGUI ?: return
        // Only the clicked store qualifies, and only with exactly the plain configuration class
        // and no select override.
        if (pc.pc.uuid != storeId ||
            pc.configuration.javaClass != PCGUIConfiguration::class.java ||
            pc.configuration.selectOverride != null ||
            !validLocation(requested.location, minecraft)
        ) {
            return
        }

        session = Session(requested.location, pc)
    }

    @JvmStatic
    fun onSummaryOpened(pc: PCGUI, summary: Summary) {
        // This is a no-op unless the summary came from the session's own PC screen.
        session?.takeIf { it.pc === pc }?.summary = summary
    }

    @JvmStatic
    fun onPcRestored(summary: Summary, source: PCGUI, restored: PCGUI) {
        val current = session ?: return
        // The restore is accepted only from the tracked summary of the tracked PC, and only when
        // it shows the same store object.
        if (current.pc !== source || current.summary !== summary || restored.pc !== source.pc) {
            return
        }

        // Swapping pc keeps isPhysicalPc and anchor matching the new screen object.
        current.pc = restored
        current.summary = null
    }

    @JvmStatic
    fun isPhysicalPc(screen: PCGUI): Boolean {
        val current = session ?: return false
        val minecraft = class_310.method_1551()
        return VivecraftBridge.isActive &&
            current.pc === screen &&
            minecraft.field_1755 === screen &&
            validLocation(current.location, minecraft)
    }

    @JvmStatic
    fun anchor(): VivecraftBridge.ScreenAnchor? {
        val current = session ?: return null
        val minecraft = class_310.method_1551()
        if (!VivecraftBridge.isActive ||
            minecraft.field_1755 !== current.pc ||
            !validLocation(current.location, minecraft)
        ) {
            return null
        }

        // Only the four horizontal facings map to a monitor; any other facing yields no anchor.
        val facing = when (current.location.facing) {
            class_2350.field_11043 -> VrPcGeometry.Facing.NORTH
            class_2350.field_11035 -> VrPcGeometry.Facing.SOUTH
            class_2350.field_11039 -> VrPcGeometry.Facing.WEST
            class_2350.field_11034 -> VrPcGeometry.Facing.EAST
            else -> return null
        }
        val monitor = VrPcGeometry.monitor(facing)
        val base = current.location.base
        val screen = current.pc
        // Outside hands mode, crop a centered 349x205 region of the screen
        val sourceRect = if (VrPcUi.isHandsMode()) {
            VrPcUi.monitorRect(screen)
        } else {
            VrPcUi.Rect(
                (screen.field_22789 - 349) / 2,
                (screen.field_22790 - 205) / 2,
                349,
                205
            )
        }
        // The world position is the base block's coordinates plus the monitor centre offset for
        // this facing.
        return VivecraftBridge.ScreenAnchor(
            screen,
            class_243(
                base.method_10263() + monitor.center.x.toDouble(),
                base.method_10264() + monitor.center.y.toDouble(),
                base.method_10260() + monitor.center.z.toDouble()
            ),
            monitor.rotation,
            0.75f,
            11f / 16f,
            sourceRect.x,
            sourceRect.y,
            sourceRect.width,
            sourceRect.height,
            base
        )
    }

    private fun tick(minecraft: class_310) {
        if (!VivecraftBridge.isActive) {
            clear()
            return
        }

        // The request must be consumed by onPcOpened before this tick runs, because any open
        // screen here discards it.
        pending?.let {
            if (System.nanoTime() > it.deadline ||
                minecraft.field_1755 != null ||
                !validLocation(it.location, minecraft)
            ) {
                pending = null
            }
        }

        val current = session ?: return
        // The session survives only while the current screen is its PC or its tracked summary; any
        // other screen ends it without closing anything.
        val screenIsRelevant = minecraft.field_1755 === current.pc ||
            (current.summary != null && minecraft.field_1755 === current.summary)
        if (!screenIsRelevant) {
            session = null
            return
        }

        if (validLocation(current.location, minecraft)) {
            return
        }

        // The session is cleared before the close, and the PC is closed only while the same level
        // and a player are still present.
        session = null
        PcSummaryShortcut.cancelReturnToPc(current.pc)
        if (minecraft.field_1687 === current.location.level && minecraft.field_1724 != null) {
            current.pc.closeNormally(true)
        }
    }

    /**
     * This fails for a missing player, a different level, the player-state checks, a distance of 9
     * or more, or a failed level check on the base. After that, both halves must still be this
     * block, with BOTTOM below and TOP above, the same facing, and the same block entity object.
     */
    private fun validLocation(location: Location, minecraft: class_310): Boolean {
        val player = minecraft.field_1724 ?: return false
        if (minecraft.field_1687 !== location.level ||
            !player.method_5805() ||
            player.method_7325() ||
            player.method_19538().method_1025(class_243.method_24954(location.base)) >= MAX_DISTANCE_SQUARED ||
            !location.level.method_22340(location.base)
        ) {
            return false
        }

        val lower = location.level.method_8320(location.base)
        val upper = location.level.method_8320(location.base.method_10084())
        return lower.method_26204() === location.block &&
            upper.method_26204() === location.block &&
            lower.method_11654(PCBlock.PART) == PCBlock.PCPart.BOTTOM &&
            upper.method_11654(PCBlock.PART) == PCBlock.PCPart.TOP &&
            lower.method_11654(class_2383.field_11177) === location.facing &&
            upper.method_11654(class_2383.field_11177) === location.facing &&
            location.level.method_8321(location.base) === location.entity
    }

    /**
     * Called on disconnect and whenever VR is inactive; it forgets the state without closing any
     * screen.
     */
    private fun clear() {
        pending = null
        session = null
    }
}
