/*
 * Defines the adventure-attempt payload and the codec that moves it to and from a class_2540
 * buffer. encode writes every field in a fixed order, including nested lists. decode reads them
 * back in that same order to rebuild the packet, so the two bodies form one wire layout. Player
 * data for self and partner goes through the shared writePlayer and readPlayer helpers.
 * method_56479 returns ID, which ties each instance to its type identifier.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Every field except active has a default, so AdventureAttemptPacket(false) is valid and still
 * encodes a full layout with EMPTY players.
 */
class AdventureAttemptPacket(
    val active: Boolean,
    val attemptId: Int = 0,
    val endedAtMs: Long = 0,
    val mode: String = "",
    val difficulty: String = "",
    val score: Int = 0,
    val finalRound: Int = 0,
    val maxRound: Int = 0,
    val victory: Boolean = false,
    val outcome: String = "",
    val restrictions: List<AdventureRestriction> = emptyList(),
    val buffs: List<AdventureBuff> = emptyList(),
    val self: AdventureAttemptPlayer = AdventureAttemptPlayer.EMPTY,
    val hasPartner: Boolean = false,
    val partner: AdventureAttemptPlayer = AdventureAttemptPlayer.EMPTY
) : class_8710 {
    companion object {
        val ID: class_8710.class_9154<AdventureAttemptPacket> = class_8710.class_9154(modResource("adventure_attempt"))

        /**
         * Any field added, removed or reordered in encode must change the same way in decode,
         * because decode reads purely by position.
         */
        val CODEC: class_9139<class_2540, AdventureAttemptPacket> = object : class_9139<class_2540, AdventureAttemptPacket> {
            override fun encode(buf: class_2540, value: AdventureAttemptPacket) {
                buf.method_52964(value.active)
                buf.method_10804(value.attemptId)
                buf.method_10791(value.endedAtMs)
                buf.method_10814(value.mode)
                buf.method_10814(value.difficulty)
                buf.method_10804(value.score)
                buf.method_10804(value.finalRound)
                buf.method_10804(value.maxRound)
                buf.method_52964(value.victory)
                buf.method_10814(value.outcome)
                // Each restriction is written as token, name, then description. The lambda ignores
                // its first argument and writes through the captured buf.
                buf.method_34062(value.restrictions) { _, restriction ->
                    buf.method_10814(restriction.token)
                    buf.method_10814(restriction.name)
                    buf.method_10814(restriction.description)
                }
                // Buffs carry two strings and then the tier, the same order decode passes to
                // AdventureBuff.
                buf.method_34062(value.buffs) { _, buff ->
                    buf.method_10814(buff.name)
                    buf.method_10814(buff.description)
                    buf.method_10804(buff.tier)
                }
                // The partner block is always written, even when hasPartner is false
                writePlayer(buf, value.self)
                // The flag sits between the two player blocks, so decode reads self, then the
                // flag, then partner.
                buf.method_52964(value.hasPartner)
                writePlayer(buf, value.partner)
            }

            override fun decode(buf: class_2540): AdventureAttemptPacket {
                var active = buf.readBoolean()
                var attemptId = buf.method_10816()
                var endedAtMs = buf.method_10792()
                var mode = buf.method_19772()
                var difficulty = buf.method_19772()
                var score = buf.method_10816()
                var finalRound = buf.method_10816()
                var maxRound = buf.method_10816()
                var victory = buf.readBoolean()
                var outcome = buf.method_19772()
                // Kotlin evaluates constructor arguments left to right, so the three reads fill
                // token, name and description in wire order. Swapping arguments here would swap
                // those fields.
                var restrictions = buf.method_34066 { AdventureRestriction(it.method_19772(), it.method_19772(), it.method_19772()) }
                var buffs = buf.method_34066 { AdventureBuff(it.method_19772(), it.method_19772(), it.method_10816()) }
                var self = readPlayer(buf)
                var hasPartner = buf.readBoolean()
                var partner = readPlayer(buf)
                return AdventureAttemptPacket(active, attemptId, endedAtMs, mode, difficulty, score, finalRound, maxRound, victory, outcome, restrictions, buffs, self, hasPartner, partner)
            }
        }

        /**
         * Writes the player's fields in the exact sequence readPlayer consumes them. The team is a
         * list whose members each carry their own aspect list.
         */
        internal fun writePlayer(buf: class_2540, value: AdventureAttemptPlayer) {
            buf.method_10797(value.uuid)
            buf.method_10814(value.name)
            buf.method_10814(value.starterSpeciesId)
            buf.method_34062(value.starterAspects) { _, aspect -> buf.method_10814(aspect) }
            buf.method_10804(value.starterPerk)
            buf.method_34062(value.team) { _, member ->
                buf.method_10814(member.speciesId)
                buf.method_34062(member.aspects) { _, aspect -> buf.method_10814(aspect) }
                buf.method_10814(member.item)
                buf.method_52964(member.shiny)
                buf.method_10814(member.set)
            }
        }

        internal fun readPlayer(buf: class_2540): AdventureAttemptPlayer {
            var uuid = buf.method_10790()
            var name = buf.method_19772()
            var starterSpeciesId = buf.method_19772()
            var starterAspects = buf.method_34066 { it.method_19772() }
            var starterPerk = buf.method_10816()
            // The inner lambda's parameter shadows buf. Member fields are read as species,
            // aspects, item, shiny, then set, matching writePlayer.
            var team = buf.method_34066 { AdventureTeamMember(it.method_19772(), it.method_34066 { buf -> buf.method_19772() }, it.method_19772(), it.readBoolean(), it.method_19772()) }
            return AdventureAttemptPlayer(uuid, name, starterSpeciesId, starterAspects, starterPerk, team)
        }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
