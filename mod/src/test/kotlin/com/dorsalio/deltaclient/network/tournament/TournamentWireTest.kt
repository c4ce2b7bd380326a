/*
 * Checks the registered TournamentStatePacket codec and the TournamentWire helpers. A full state
 * must round-trip with no bytes left over. A nullable UUID takes a flag byte plus 16 bytes. Limits
 * on lists, strings and counts throw IllegalArgumentException when writing or reading, with the
 * field name in the message.
 */
package com.dorsalio.deltaclient.network.tournament

import io.netty.buffer.Unpooled
import java.util.UUID
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_9129
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TournamentWireTest {
    private fun buffer() = class_9129(Unpooled.buffer())
    /**
     * Distinct UUIDs built from n; for example, id(2) has the halves 2 and 62.
     */
    private fun id(n: Int) = UUID(n.toLong(), n * 31L)

    /**
     * A state with nested lists, ids both null and present, a completed match and a waiting one,
     * and two rule options, so the round trip covers every part of the layout.
     */
    private fun state(): TournamentStatePacket {
        val value = TournamentUsageValue("intimidate", "Intimidate", 3)
        val usage = TournamentUsageStats(4, 2, listOf(TournamentPokemonUsage("gyarados", "gyarados", "normal", listOf("shiny"), "Gyarados", 3, 2,
            listOf(value), emptyList(), listOf(value, value), emptyList(), listOf(value),
            listOf(TournamentUsagePartner("pelipper", "pelipper", "", emptyList(), "Pelipper", 1)))), null, true)
        val rule = TournamentRuleOption("ou", "OU", listOf("pikachu"), emptyList(), listOf("tackle"), emptyList(), listOf("uber"),
            listOf(TournamentRulePokemon("vulpix", listOf("alolan"), "Alolan Vulpix")),
            listOf(TournamentRuleItem("leftovers", "Leftovers", "minecraft:paper", 7, null), TournamentRuleItem("band", "Band", "minecraft:paper", 0, "delta:band")))
        return TournamentStatePacket(id(1), null, 42L, true, false, true, "Cup", "ou", TournamentStatePacket.PHASE_RUNNING, false, true, 2,
            listOf(TournamentParticipant(id(2), id(3), "Red", 1), TournamentParticipant(id(4), id(5), "Blue", 2)),
            listOf(TournamentMatch(id(6), 1, 0, TournamentMatch.MAIN, TournamentMatch.COMPLETE, id(2), id(4), id(2), id(4), null, null, 1, "late", "Blue was late", 99L),
                TournamentMatch(id(7), 2, 0, TournamentMatch.THIRD, TournamentMatch.WAITING, null, id(4), null, null, id(6), null, 0, "", "", null)),
            id(2), null, id(4), false,
            listOf(TournamentHistoryEntry(id(8), "Old Cup", "uu", 8, "Red", "Blue", "Green", 1234L, true)),
            rule, listOf(rule, rule.copy(id = "uu", pokemonEntries = emptyList())), true, usage,
            listOf(TournamentSpectatableMatch(id(6), 1, "Red", null)), "Round 2", false)
    }

    @Test
    fun `the registered tournament state codec decodes what it encodes, every field`() {
        StandInHost.start()
        val codec = PayloadTypeRegistry.playS2C().codec(TournamentStatePacket.ID.comp_2242())
        val state = state()
        val buf = buffer()
        codec.encode(buf, state)
        // A decoded state equal to the original, with nothing left to read, means every field came
        // back in place.
        assertEquals(state, codec.decode(buf))
        assertEquals(0, buf.readableBytes())
    }

    @Test
    fun `a null UUID is one false byte and a present one its flag and 16 bytes`() {
        val buf = buffer()
        TournamentWire.writeNullableUuid(buf, null)
        // A null UUID takes one byte.
        assertEquals(1, buf.readableBytes())
        TournamentWire.writeNullableUuid(buf, id(9))
        // 1 + 1 + 16 = 18 bytes after the second write.
        assertEquals(18, buf.readableBytes())
        assertEquals(null, TournamentWire.readNullableUuid(buf))
        assertEquals(id(9), TournamentWire.readNullableUuid(buf))
    }

    @Test
    fun `limits fail on both sides and name the field`() {
        // 97 characters against a limit of 96; the message must contain the field name passed in,
        // 'name'.
        val tooLong = assertThrows(IllegalArgumentException::class.java) { TournamentWire.writeUtf(buffer(), "x".repeat(97), 96, "name") }
        assertTrue(tooLong.message!!.contains("name"))
        // 129 elements against a limit of 128.
        assertThrows(IllegalArgumentException::class.java) { TournamentWire.writeList(buffer(), List(129) { it }, 128, "ruleOptions") {} }
        // A length of -1 must be refused when read.
        val negative = buffer().also { it.method_10804(-1) }
        assertThrows(IllegalArgumentException::class.java) { TournamentWire.readList(negative, 512, "participants") { it.readInt() } }
        // A participantCount of 513 makes the codec's encode throw.
        val huge = state().copy(participantCount = 513)
        assertThrows(IllegalArgumentException::class.java) { TournamentStatePacket.CODEC.encode(buffer(), huge) }
    }
}
