/*
 * Carries one snapshot of the PokeGames menu state as a custom payload, so the receiver can redraw
 * every menu page from a single packet. Every field has a default, so an inactive or minimal state
 * needs only `active`. CODEC's encode writes the fields in one fixed order and decode reads them
 * back in that same order, including the nested lists of participants, party Pokémon, move
 * options, rewards and text lines. Nothing marks where one field ends and the next begins, so any
 * change to one side must be made at the same position in the other.
 */
package com.dorsalio.deltaclient.network.pokegames

import com.dorsalio.deltaclient.util.modResource

import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * With the defaults, `PokeGamesMenuStatePacket(false)` encodes as an empty state: zero counts and
 * timestamps, empty strings and lists, the hub page, no toast and `selectedPartySlot` of -1.
 */
class PokeGamesMenuStatePacket(
    val active: Boolean,
    val sessionId: Int = 0,
    val page: Int = PAGE_HUB,
    val eventStarted: Boolean = false,
    val participantAlive: Boolean = false,
    val eventStartEpochMillis: Long = 0L,
    val serverNowEpochMillis: Long = 0L,
    val oreheartCount: Int = 0,
    val prismaticCount: Int = 0,
    val lootAvailable: Boolean = false,
    val lootTarget: String = "",
    val lootExpiresAtEpochMillis: Long = 0L,
    val heightEvolutionActive: Boolean = false,
    val selectedPartySlot: Int = -1,
    val selectedMoveType: String = "",
    val toastKind: Int = TOAST_NONE,
    val toast: String = "",
    val participants: List<PokeGamesParticipant> = emptyList(),
    val party: List<PokeGamesPartyPokemon> = emptyList(),
    val moves: List<PokeGamesMoveOption> = emptyList(),
    val rewards: List<PokeGamesReward> = emptyList(),
    val lines: List<String> = emptyList(),
) : class_8710 {

    /**
     * Returns the shared ID constant, so every instance reports the same payload type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * Page numbers run from 0 to 9 and travel as plain ints; decode does no range check, so a
         * receiver can get a page value that none of these constants match.
         */
        const val PAGE_HUB = 0
        const val PAGE_TRAINERS = 1
        const val PAGE_REWARDS = 2
        const val PAGE_TM_PARTY = 3
        const val PAGE_TM_TYPES = 4
        const val PAGE_TM_MOVES = 5
        const val PAGE_UTILITIES = 6
        const val PAGE_INFO = 7
        const val PAGE_STATS = 8
        const val PAGE_RESET_EV_STATS = 9
        /**
         * Toast kinds are also plain ints; `toast` holds the message text and is empty by default.
         */
        const val TOAST_NONE = 0
        const val TOAST_SUCCESS = 1
        const val TOAST_ERROR = 2

        /**
         * Both sides resolve this identifier from the same `modResource` name, and the payload is
         * matched to this codec by that identifier.
         */
        val ID: class_8710.class_9154<PokeGamesMenuStatePacket> =
            class_8710.class_9154(modResource("pokegames_menu_state"))

        val CODEC: class_9139<class_2540, PokeGamesMenuStatePacket> =
            object : class_9139<class_2540, PokeGamesMenuStatePacket> {
                // Kotlin evaluates named arguments in the order they are written at the call site,
                // so the buffer reads happen top to bottom here. That order, not the constructor's
                // parameter order, must match encode.
                override fun decode(buf: class_2540): PokeGamesMenuStatePacket =
                    PokeGamesMenuStatePacket(
                        active = buf.readBoolean(),
                        sessionId = buf.method_10816(),
                        page = buf.method_10816(),
                        eventStarted = buf.readBoolean(),
                        participantAlive = buf.readBoolean(),
                        eventStartEpochMillis = buf.readLong(),
                        serverNowEpochMillis = buf.readLong(),
                        oreheartCount = buf.method_10816(),
                        prismaticCount = buf.method_10816(),
                        lootAvailable = buf.readBoolean(),
                        lootTarget = buf.method_19772(),
                        lootExpiresAtEpochMillis = buf.readLong(),
                        heightEvolutionActive = buf.readBoolean(),
                        selectedPartySlot = buf.method_10816(),
                        selectedMoveType = buf.method_19772(),
                        toastKind = buf.method_10816(),
                        toast = buf.method_19772(),
                        participants = buf.method_34066 {
                            // Each participant is read as name, alive, points, mirroring the
                            // element writer at the encode side.
                            PokeGamesParticipant(
                                name = it.method_19772(),
                                alive = it.readBoolean(),
                                points = it.method_10816(),
                            )
                        },
                        party = buf.method_34066 {
                            // Each party entry holds two nested string lists, read after slot,
                            // speciesId and displayName, so one entry's length depends on both
                            // inner list sizes.
                            PokeGamesPartyPokemon(
                                slot = it.method_10816(),
                                speciesId = it.method_19772(),
                                displayName = it.method_19772(),
                                aspects = it.method_34066 { aspectBuf -> aspectBuf.method_19772() },
                                currentMoves = it.method_34066 { moveBuf -> moveBuf.method_19772() },
                            )
                        },
                        moves = buf.method_34066 {
                            // The seven move fields are read as four strings followed by three
                            // ints: pp, power, accuracy.
                            PokeGamesMoveOption(
                                id = it.method_19772(),
                                displayName = it.method_19772(),
                                type = it.method_19772(),
                                category = it.method_19772(),
                                pp = it.method_10816(),
                                power = it.method_10816(),
                                accuracy = it.method_10816(),
                            )
                        },
                        rewards = buf.method_34066 {
                            // Each reward is just a label and its points value.
                            PokeGamesReward(
                                label = it.method_19772(),
                                points = it.method_10816(),
                            )
                        },
                        lines = buf.method_34066 { it.method_19772() },
                    )

                // Writes the same sequence decode reads. For example, `lootTarget` is the eleventh
                // value in both, sitting between `lootAvailable` and `lootExpiresAtEpochMillis`.
                override fun encode(buf: class_2540, value: PokeGamesMenuStatePacket) {
                    buf.method_52964(value.active)
                    buf.method_10804(value.sessionId)
                    buf.method_10804(value.page)
                    buf.method_52964(value.eventStarted)
                    buf.method_52964(value.participantAlive)
                    buf.method_52974(value.eventStartEpochMillis)
                    buf.method_52974(value.serverNowEpochMillis)
                    buf.method_10804(value.oreheartCount)
                    buf.method_10804(value.prismaticCount)
                    buf.method_52964(value.lootAvailable)
                    buf.method_10814(value.lootTarget)
                    buf.method_52974(value.lootExpiresAtEpochMillis)
                    buf.method_52964(value.heightEvolutionActive)
                    // The default slot -1 is written with the same int writer as the other counts,
                    // and decode reads it back unchanged.
                    buf.method_10804(value.selectedPartySlot)
                    buf.method_10814(value.selectedMoveType)
                    buf.method_10804(value.toastKind)
                    buf.method_10814(value.toast)
                    // Each list element's writer lambda must write the same fields in the same
                    // order as the matching reader lambda in decode, or every later field is
                    // misread.
                    buf.method_34062(value.participants) { input, participant ->
                        input.method_10814(participant.name)
                        input.method_52964(participant.alive)
                        input.method_10804(participant.points)
                    }
                    buf.method_34062(value.party) { input, pokemon ->
                        input.method_10804(pokemon.slot)
                        input.method_10814(pokemon.speciesId)
                        input.method_10814(pokemon.displayName)
                        // The inner lists are written in full before the next party entry starts,
                        // matching the nested reads in decode.
                        input.method_34062(pokemon.aspects) { list, aspect -> list.method_10814(aspect) }
                        input.method_34062(pokemon.currentMoves) { list, move -> list.method_10814(move) }
                    }
                    buf.method_34062(value.moves) { input, move ->
                        input.method_10814(move.id)
                        input.method_10814(move.displayName)
                        input.method_10814(move.type)
                        input.method_10814(move.category)
                        input.method_10804(move.pp)
                        input.method_10804(move.power)
                        input.method_10804(move.accuracy)
                    }
                    buf.method_34062(value.rewards) { input, reward ->
                        input.method_10814(reward.label)
                        input.method_10804(reward.points)
                    }
                    // The free-text lines come last, so they are the final values in the buffer.
                    buf.method_34062(value.lines) { input, line -> input.method_10814(line) }
                }
            }
    }
}
