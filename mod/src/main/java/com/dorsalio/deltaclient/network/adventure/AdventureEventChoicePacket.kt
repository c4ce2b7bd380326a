/*
 * Carries a snapshot of an Adventure event choice over the network. The companion's CODEC writes
 * every field in a fixed order, and decode reads them back in that same order into a new instance.
 * Teams nest members, members nest moves, and moves nest options; the private writeTeam and
 * readTeam pair handles that nesting. Only the passed buffer is shared, so encoder and decoder
 * must stay in lockstep.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * State of an Adventure event choice: the header, the teams with their members, moves
 * and options, and the current cursor position.
 */
class AdventureEventChoicePacket(
    val active: Boolean,
    val sessionId: Int = 0,
    val mode: Int = MODE_MOVE_UPGRADE,
    val canAct: Boolean = false,
    val actorName: String = "",
    val title: String = "",
    val prompt: String = "",
    val headerSpeciesId: String = "",
    val headerAspects: List<String> = emptyList(),
    val allowCancel: Boolean = false,
    val cancelLabel: String = "",
    val teams: List<AdventureEventTeam> = emptyList(),
    val cursorMember: String = "",
    val cursorMove: Int = -1,
    /** Option id (or [PICK_CANCEL]) under the cursor. */
    val cursorOption: String = "",
    val accentRgb: Int = 0
) : class_8710 {

    companion object {
        const val MODE_MOVE_UPGRADE = 1
        const val MODE_PARTY_PICK = 2
        const val MODE_PLACEMENT = 3
        /** cursorOption value meaning cancel. */
        const val PICK_CANCEL = "cancel"

        val ID = class_8710.class_9154<AdventureEventChoicePacket>(modResource("adventure_event_choice"))

        /**
         * The stream carries no field names, so any added, removed or reordered field must change
         * encode and decode identically, or every later field is read from the wrong position.
         */
        val CODEC: class_9139<class_2540, AdventureEventChoicePacket> = object : class_9139<class_2540, AdventureEventChoicePacket> {
            // All fields are read even when active is false, because encode always writes every
            // one of them.
            override fun decode(buf: class_2540): AdventureEventChoicePacket {
                val active = buf.readBoolean()
                val sessionId = buf.method_10816()
                val mode = buf.method_10816()
                // Kotlin evaluates named arguments in the order written here, not in parameter
                // order. This list is therefore the read order, and it must match encode: canAct
                // right after mode, actorName next, and so on.
                return AdventureEventChoicePacket(
                    active = active, sessionId = sessionId, mode = mode,
                    canAct = buf.readBoolean(), actorName = buf.method_19772(),
                    title = buf.method_19772(), prompt = buf.method_19772(),
                    headerSpeciesId = buf.method_19772(), headerAspects = buf.method_34066 { it.method_19772() },
                    allowCancel = buf.readBoolean(), cancelLabel = buf.method_19772(),
                    teams = buf.method_34066 { readTeam(buf) },
                    cursorMember = buf.method_19772(), cursorMove = buf.method_10816(),
                    cursorOption = buf.method_19772(), accentRgb = buf.readInt()
                )
            }

            override fun encode(buf: class_2540, p: AdventureEventChoicePacket) {
                buf.method_52964(p.active); buf.method_10804(p.sessionId); buf.method_10804(p.mode)
                buf.method_52964(p.canAct); buf.method_10814(p.actorName); buf.method_10814(p.title)
                buf.method_10814(p.prompt); buf.method_10814(p.headerSpeciesId)
                // The element lambda ignores its first argument and writes only each aspect
                // string, which decode reads back with the matching per-element read.
                buf.method_34062(p.headerAspects) { _, t -> buf.method_10814(t) }
                buf.method_52964(p.allowCancel); buf.method_10814(p.cancelLabel)
                buf.method_34062(p.teams) { _, team -> writeTeam(buf, team) }
                buf.method_10814(p.cursorMember); buf.method_10804(p.cursorMove)
                // accentRgb uses a different write call from the other integers and is read back
                // with readInt, so this pairing must be kept on both sides.
                buf.method_10814(p.cursorOption); buf.method_53002(p.accentRgb)
            }
        }

        /**
         * Writes the team header fields, then goes depth first through each member, its aspects
         * and moves, and each move's options. readTeam consumes exactly this sequence.
         */
        private fun writeTeam(buf: class_2540, team: AdventureEventTeam) {
            buf.method_10814(team.ownerName); buf.method_52964(team.ownerIsYou)
            buf.method_10804(team.freeSlots); buf.method_10814(team.addOptionId)
            buf.method_34062(team.members) { _, m ->
                buf.method_10814(m.id); buf.method_10814(m.name); buf.method_10814(m.speciesId)
                buf.method_34062(m.aspects) { _, a -> buf.method_10814(a) }
                buf.method_10814(m.itemId)
                buf.method_10814(m.set); buf.method_52964(m.enabled); buf.method_10814(m.note)
                buf.method_34062(m.moves) { _, move ->
                    buf.method_10804(move.slot); buf.method_10814(move.id); buf.method_10814(move.name)
                    buf.method_10814(move.type); buf.method_10804(move.category); buf.method_10804(move.pp)
                    buf.method_10804(move.power); buf.method_10804(move.accuracy)
                    buf.method_52964(move.enabled); buf.method_10814(move.note)
                    buf.method_34062(move.options) { _, o ->
                        buf.method_10814(o.id); buf.method_10814(o.name); buf.method_10814(o.description)
                    }
                }
            }
        }

        /**
         * Mirrors writeTeam: the four header fields are read into locals before the nested member
         * list.
         */
        private fun readTeam(buf: class_2540): AdventureEventTeam {
            val ownerName = buf.method_19772()
            val ownerIsYou = buf.readBoolean()
            val freeSlots = buf.method_10816()
            val addOptionId = buf.method_19772()
            val members = buf.method_34066 {
                AdventureEventMember(
                    id = buf.method_19772(), name = buf.method_19772(), speciesId = buf.method_19772(),
                    aspects = buf.method_34066 { it.method_19772() },
                    itemId = buf.method_19772(),
                    set = buf.method_19772(), enabled = buf.readBoolean(), note = buf.method_19772(),
                    moves = buf.method_34066 {
                        AdventureEventMove(
                            slot = buf.method_10816(), id = buf.method_19772(), name = buf.method_19772(),
                            type = buf.method_19772(), category = buf.method_10816(), pp = buf.method_10816(),
                            power = buf.method_10816(), accuracy = buf.method_10816(),
                            enabled = buf.readBoolean(), note = buf.method_19772(),
                            options = buf.method_34066 { AdventureEventOption(buf.method_19772(), buf.method_19772(), buf.method_19772()) }
                        )
                    }
                )
            }
            return AdventureEventTeam(ownerName, ownerIsYou, freeSlots, addOptionId, members)
        }
    }

    /**
     * Every instance returns the one companion ID, so all packets of this class report the same
     * identifier.
     */
    override fun method_56479() = ID
}
