/*
 * Checks the networking that the host start sets up for VR party actions. It covers which payload
 * IDs appear in the play registries for each direction, whether the party action codec round-trips
 * a value exactly, and whether a server-side arm followed by a cancel sends the player two
 * held-ball payloads.
 */
package com.dorsalio.deltaclient.vr.network

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.pokemon.Pokemon
import com.mojang.authlib.GameProfile
import io.netty.buffer.Unpooled
import java.util.UUID
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_9129
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class VrPartyNetworkingTest {
    @Test
    fun `the start registers the four VR requests C2S and the held ball S2C`() {
        StandInHost.start()
        val c2s = PayloadTypeRegistry.playC2S().entries().keys
        listOf(VrPartyActionPayload.ID, VrPartyThrowPayload.ID, VrSmoothPartyThrowPayload.ID, VrCaptureThrowPayload.ID)
            .forEach { assertTrue(it.comp_2242() in c2s, "${it.comp_2242()}") }
        assertTrue(VrHeldBallPayload.ID.comp_2242() in PayloadTypeRegistry.playS2C().entries().keys)

        val codec = PayloadTypeRegistry.playC2S().codec(VrPartyActionPayload.ID.comp_2242())
        // All eight constructor arguments are given, including a negative one, so the round trip
        // covers every field.
        val action = VrPartyActionPayload(UUID(1, 2), UUID(3, 4), 5, VrPartyActionPayload.THROW, true, 0.6, -0.8, 0.0)
        val buf = class_9129(Unpooled.buffer())
        codec.encode(buf, action)
        assertEquals(action, codec.decode(buf))
        // No bytes left over shows that decode consumed exactly what encode wrote.
        assertEquals(0, buf.readableBytes())
    }

    @Test
    fun `an arm shows the party Pokemon's ball to its player and a cancel of that request clears it`() {
        StandInHost.start()
        val player = class_3222(GameProfile(UUID.randomUUID(), "trainer"))
        // Connecting the player through the server's method_3760 gives it the field_13987 whose
        // sent() list is checked at the end.
        MinecraftServer().method_3760().connect(player)
        val pokemon = Pokemon(UUID.randomUUID(), class_2561.method_43470("Eevee"), 20, 20)
        Cobblemon.storage.getParty(player).add(pokemon)
        val request = UUID.randomUUID()

        // The cancel uses the same request id as the arm. Only the arm sets offHand, yet both
        // expected payloads carry true.
        ServerPlayNetworking.receive(player, VrPartyActionPayload(request, pokemon.uuid, 0, VrPartyActionPayload.ARM, offHand = true))
        ServerPlayNetworking.receive(player, VrPartyActionPayload(request, pokemon.uuid, 0, VrPartyActionPayload.CANCEL))

        assertEquals(
            listOf(
                VrHeldBallPayload(player.method_5667(), request, pokemon.uuid, pokemon.caughtBall.name, true),
                VrHeldBallPayload(player.method_5667(), request, pokemon.uuid, null, true),
            ),
            player.field_13987.sent(),
        )
    }
}
