/*
 * Describes one adventure attempt: an active flag, its end time, mode, difficulty, score, rounds,
 * outcome, restrictions, buffs, and the teams of the player and an optional partner. It is
 * serialized through CODEC. encode writes the scalar fields first, then the restriction and buff
 * lists, then two player blocks via writePlayer, then the coin count, and decode reads them back
 * in exactly that order. readPlayer mirrors writePlayer, so any change to a field's position or
 * type must be made in encode, decode and both player helpers together.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * With active false and every default, the packet still encodes all fields: zeros, empty strings,
 * two empty lists, two copies of AdventureAttemptPlayer.EMPTY and rogueCoins -1.
 */
class AdventureAttemptPacket(
    val active: Boolean,
    val attemptId: Int = 0,
    val endedAtMs: Long = 0L,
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
    val partner: AdventureAttemptPlayer = AdventureAttemptPlayer.EMPTY,
    val rogueCoins: Int = -1,
) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<AdventureAttemptPacket> =
            class_8710.class_9154(modResource("adventure_attempt"))

        val CODEC: class_9139<class_2540, AdventureAttemptPacket> =
            object : class_9139<class_2540, AdventureAttemptPacket> {
                override fun encode(buf: class_2540, packet: AdventureAttemptPacket) {
                    buf.method_52964(packet.active)
                    buf.method_10804(packet.attemptId)
                    // endedAtMs goes over the wire as a var-long
                    buf.method_10791(packet.endedAtMs)
                    buf.method_10814(packet.mode)
                    buf.method_10814(packet.difficulty)
                    buf.method_10804(packet.score)
                    buf.method_10804(packet.finalRound)
                    buf.method_10804(packet.maxRound)
                    buf.method_52964(packet.victory)
                    buf.method_10814(packet.outcome)
                    // The collection writer passes its own buffer as the first lambda argument,
                    // which is ignored in favour of the outer buf. Restrictions are written as
                    // token, name, description, matching the three string reads in decode.
                    buf.method_34062(packet.restrictions) { _, r ->
                        buf.method_10814(r.token)
                        buf.method_10814(r.name)
                        buf.method_10814(r.description)
                    }
                    // Each buff is written as two strings and then tier, so decode builds
                    // AdventureBuff from string, string, int in that order.
                    buf.method_34062(packet.buffs) { _, x ->
                        buf.method_10814(x.name)
                        buf.method_10814(x.description)
                        buf.method_10804(x.tier)
                    }
                    writePlayer(buf, packet.self)
                    // partner is always written, even when hasPartner is false, so the decoder
                    // reads a full player block either way. Only hasPartner tells whether that
                    // block belongs to a real partner.
                    buf.method_52964(packet.hasPartner)
                    writePlayer(buf, packet.partner)
                    // rogueCoins is last on the wire, so it is read only after both player blocks.
                    // Its default of -1 is encoded like any other Int.
                    buf.method_10804(packet.rogueCoins)
                }

                // Kotlin evaluates named arguments in the order they are written here, so this
                // listing is the read order and must follow encode field for field.
                override fun decode(buf: class_2540): AdventureAttemptPacket =
                    AdventureAttemptPacket(
                        active = buf.readBoolean(),
                        attemptId = buf.method_10816(),
                        endedAtMs = buf.method_10792(),
                        mode = buf.method_19772(),
                        difficulty = buf.method_19772(),
                        score = buf.method_10816(),
                        finalRound = buf.method_10816(),
                        maxRound = buf.method_10816(),
                        victory = buf.readBoolean(),
                        outcome = buf.method_19772(),
                        restrictions = buf.method_34066 { b ->
                            AdventureRestriction(b.method_19772(), b.method_19772(), b.method_19772())
                        },
                        buffs = buf.method_34066 { b ->
                            AdventureBuff(b.method_19772(), b.method_19772(), b.method_10816())
                        },
                        self = readPlayer(buf),
                        hasPartner = buf.readBoolean(),
                        partner = readPlayer(buf),
                        rogueCoins = buf.method_10816(),
                    )
            }

        /**
         * Writes uuid, name, starter species, starter aspects list and starter perk, then the team
         * list. Each team member is written as species, aspects list, item, shiny flag and set.
         * encode calls this for both self and partner, so both slots share one layout.
         */
        internal fun writePlayer(buf: class_2540, p: AdventureAttemptPlayer) {
            buf.method_10797(p.uuid)
            buf.method_10814(p.name)
            buf.method_10814(p.starterSpeciesId)
            buf.method_34062(p.starterAspects) { _, x -> buf.method_10814(x) }
            buf.method_10804(p.starterPerk)
            buf.method_34062(p.team) { _, m ->
                buf.method_10814(m.speciesId)
                buf.method_34062(m.aspects) { _, x -> buf.method_10814(x) }
                buf.method_10814(m.item)
                buf.method_52964(m.shiny)
                buf.method_10814(m.set)
            }
        }

        /**
         * Reads the layout that writePlayer produces. AdventureTeamMember is built positionally
         * from reads in the member order species, aspects, item, shiny, set, so its parameter
         * order must match that sequence.
         */
        internal fun readPlayer(buf: class_2540): AdventureAttemptPlayer =
            AdventureAttemptPlayer(
                uuid = buf.method_10790(),
                name = buf.method_19772(),
                starterSpeciesId = buf.method_19772(),
                starterAspects = buf.method_34066 { it.method_19772() },
                starterPerk = buf.method_10816(),
                team = buf.method_34066 { b ->
                    AdventureTeamMember(
                        b.method_19772(),
                        b.method_34066 { it.method_19772() },
                        b.method_19772(),
                        b.readBoolean(),
                        b.method_19772(),
                    )
                },
            )
    }

    /**
     * Returns the companion ID, so this packet resolves to the adventure_attempt type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
