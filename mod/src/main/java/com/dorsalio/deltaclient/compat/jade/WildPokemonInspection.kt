/*
 * Keeps only the newest wild Pokémon inspection from the server, readable for a short window. Each
 * packet replaces the previous one and resets the expiry. Disconnecting clears the stored packet.
 */
package com.dorsalio.deltaclient.compat.jade

import com.dorsalio.deltaclient.network.shoulder.WildPokemonInspectionPacket
import java.util.UUID
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_156

object WildPokemonInspection {
    private var inspection: WildPokemonInspectionPacket? = null
    private var expiresAt = 0L

    fun register() {
        ClientPlayNetworking.registerGlobalReceiver(WildPokemonInspectionPacket.ID) { packet, context ->
            context.client().execute {
                inspection = packet
                // A received inspection stays visible for 850 ms
                expiresAt = class_156.method_658() + 850L
            }
        }
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> inspection = null }
    }

    /**
     * Returns null for a different UUID, or once the clock passes expiresAt.
     */
    fun view(target: UUID): WildPokemonInspectionPacket? =
        inspection?.takeIf { it.target == target && class_156.method_658() <= expiresAt }
}
