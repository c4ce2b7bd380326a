/*
 * Keeps the latest transformation availability sent by the server for one Pokemon entity, and
 * turns it into a single east-side interaction-wheel option when the wheel opens for that same
 * entity. The two packet receivers overwrite one shared availability slot, a disconnect clears it,
 * and the wheel-creation subscriber uses it up, so init must run before any of these packets
 * arrive. Choosing the option sends a transform request for that entity.
 */
package com.dorsalio.deltaclient.gui.interact

import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.pokemon.interaction.PokemonInteractionGUICreationEvent
import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelOption
import com.cobblemon.mod.common.client.gui.interact.wheel.Orientation
import com.cobblemon.mod.common.util.cobblemonResource
import com.dorsalio.deltaclient.network.transform.TransformAvailabilityPacket
import com.dorsalio.deltaclient.network.transform.TransformAvailabilityV2Packet
import com.dorsalio.deltaclient.network.transform.TransformRequestPacket

import java.util.UUID

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

/** Adds Pokemon interaction-wheel options when the server sends transformation availability before the wheel opens. */
object TransformClientHooks {
    /**
     * receivedAt holds System.nanoTime, so freshness is measured with a monotonic clock rather
     * than wall time.
     */
    private data class Availability(
        val pokemonEntity: UUID,
        val enabled: Boolean,
        val megaEvolution: Boolean,
        val receivedAt: Long,
    )

    /**
     * Only one pending entry exists, so a newer packet for any entity replaces the previous one.
     */
    private var availability: Availability? = null
    private val transformIcon = cobblemonResource("textures/gui/interact/interact_wheel_icon_transform_item.png")
    private val megaEvolveIcon = cobblemonResource("textures/gui/interact/mega_evolve_interaction.png")

    fun init() {
        // The original packet carries no mega flag, so it always produces the transform-item
        // variant.
        ClientPlayNetworking.registerGlobalReceiver(TransformAvailabilityPacket.ID) { packet, _ ->
            availability = Availability(
                pokemonEntity = packet.pokemonEntity,
                enabled = packet.enabled,
                megaEvolution = false,
                receivedAt = System.nanoTime(),
            )
        }

        ClientPlayNetworking.registerGlobalReceiver(TransformAvailabilityV2Packet.ID) { packet, _ ->
            availability = Availability(
                pokemonEntity = packet.pokemonEntity,
                enabled = packet.enabled,
                megaEvolution = packet.megaEvolution,
                receivedAt = System.nanoTime(),
            )
        }

        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            availability = null
        }

        CobblemonEvents.POKEMON_INTERACTION_GUI_CREATION.subscribe { event: PokemonInteractionGUICreationEvent ->
            val current = availability ?: return@subscribe
            if (current.pokemonEntity != event.pokemonID) return@subscribe
            // The entry is cleared before the freshness check, so a matching entry is used at most
            // once, even when it turns out to be stale.
            availability = null

            // Entries older than 10 seconds (10,000,000,000 ns) are dropped; for example, one
            // received 12 s earlier adds no option.
            val isFresh = System.nanoTime() - current.receivedAt <= 10_000_000_000L
            if (!isFresh || !ClientPlayNetworking.canSend(TransformRequestPacket.ID)) return@subscribe

            val label = if (current.megaEvolution) "interaction.megaevolution.mega_evolve" else "cobblemon.ui.interact.give.transform_item"
            val icon = if (current.megaEvolution) megaEvolveIcon else transformIcon
            event.addOption(
                orientation = Orientation.EAST,
                option = InteractWheelOption(
                    resource = icon,
                    enabled = current.enabled,
                    labelKey = label,
                ) {
                    // This is checked again at click time because sending may no longer be
                    // possible after the wheel was built; a disabled option still shows but does
                    // nothing.
                    if (current.enabled && ClientPlayNetworking.canSend(TransformRequestPacket.ID)) {
                        ClientPlayNetworking.send(TransformRequestPacket(event.pokemonID))
                        class_310.method_1551().method_1507(null)
                    }
                },
            )
        }
    }
}
