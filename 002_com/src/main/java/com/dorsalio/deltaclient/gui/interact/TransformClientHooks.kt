package com.dorsalio.deltaclient.gui.interact

import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelOption
import com.cobblemon.mod.common.client.gui.interact.wheel.Orientation
import com.cobblemon.mod.common.util.cobblemonResource
import com.dorsalio.deltaclient.network.transform.TransformAvailabilityPacket
import com.dorsalio.deltaclient.network.transform.TransformRequestPacket
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import java.util.UUID

/**
 * Client hooks for the transform option on the interact wheel (east slot).
 *
 * The server sends a [TransformAvailabilityPacket] for a Pokémon. When the
 * interaction wheel for that Pokémon is built within 10 seconds, an east option
 * is appended via [CobblemonEvents.POKEMON_INTERACTION_GUI_CREATION]; activating
 * it sends a [TransformRequestPacket] and closes the screen.
 */
object TransformClientHooks {

    private data class Availability(val enabled: Boolean, val receivedAt: Long)

    /** Latest server availability, keyed by Pokémon. Replaced on each packet and cleared on disconnect. */
    private val availability = mutableMapOf<UUID, Availability>()

    fun init() {
        // 1) Keep only the latest server gate decision.
        ClientPlayNetworking.registerGlobalReceiver(TransformAvailabilityPacket.ID) { packet, _ ->
            availability.clear()
            // nanoTime is monotonic, so age checks are unaffected by wall-clock changes.
            availability[packet.pokemonEntity] = Availability(packet.enabled, System.nanoTime())
        }

        // 2) Forget stale gates when the world/session changes.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> availability.clear() }

        // 3) Append the Transform Item east option for eligible Pokémon.
        CobblemonEvents.POKEMON_INTERACTION_GUI_CREATION.subscribe { event ->
            val gate = availability.remove(event.pokemonID) ?: return@subscribe
            // Ignore availability older than 10 seconds and only offer when the
            // connection can carry our packet at all.
            if (System.nanoTime() - gate.receivedAt > 10_000_000_000L) return@subscribe
            // Skipped when the server has no channel for the request packet.
            if (!ClientPlayNetworking.canSend(TransformRequestPacket.ID)) return@subscribe

            event.addOption(
                Orientation.EAST,
                InteractWheelOption(
                    cobblemonResource("textures/gui/interact/interact_wheel_icon_transform_item.png"),
                    enabled = gate.enabled,
                    title = "cobblemon.ui.interact.give.transform_item",
                    onClick = {
                        // Re-check at activation.
                        if (gate.enabled && ClientPlayNetworking.canSend(TransformRequestPacket.ID)) {
                            ClientPlayNetworking.send(TransformRequestPacket(event.pokemonID))
                            // Closes the wheel only after a request was actually sent.
                            class_310.method_1551().method_1507(null)
                        }
                    }
                )
            )
        }
    }
}
