/*
 * Carries one move-picking screen's state as a custom payload, with ID naming it and CODEC turning
 * it into buffer writes and back. Encode writes the scalar fields, then the types list, the moves
 * list and the optional learning move. Decode must read them in that same order, since nothing in
 * the stream labels a field. Lists go out as a count followed by their entries, and writeMove and
 * readMove share one fixed order for each move's eight fields.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Defaults let a packet be built from active alone; such a packet still encodes every field, as
 * empty strings, zeros and empty lists.
 */
class AdventureMovePickPacket(
    val active: Boolean,
    val sessionId: Int = 0,
    val step: Int = 0,
    val token: String = "",
    val title: String = "",
    val pokemonName: String = "",
    val canBack: Boolean = false,
    val types: List<AdventureMovePickType> = emptyList(),
    val moves: List<AdventureMovePickMove> = emptyList(),
    val learning: AdventureMovePickMove? = null,
) : class_8710 {

    /**
     * Returns the shared companion ID, so every instance reports the same payload type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * The step field is a plain int; decode accepts any value there, not only these codes.
         */
        const val STEP_TYPE = 1
        const val STEP_MOVE = 2
        const val STEP_SLOT = 3

        const val OP_TYPE = 1
        const val OP_MOVE = 2
        const val OP_SLOT = 3
        const val OP_BACK = 4
        const val OP_CLOSE = 5

        val ID: class_8710.class_9154<AdventureMovePickPacket> =
            class_8710.class_9154(modResource("adventure_move_pick"))

        val CODEC: class_9139<class_2540, AdventureMovePickPacket> =
            object : class_9139<class_2540, AdventureMovePickPacket> {
                override fun encode(buffer: class_2540, packet: AdventureMovePickPacket) {
                    buffer.method_52964(packet.active)
                    buffer.method_10804(packet.sessionId)
                    buffer.method_10804(packet.step)
                    buffer.method_10814(packet.token)
                    buffer.method_10814(packet.title)
                    buffer.method_10814(packet.pokemonName)
                    buffer.method_52964(packet.canBack)
                    // Count goes first so decode can size its loop; two types write 2, then two
                    // string-int pairs.
                    buffer.method_10804(packet.types.size)
                    packet.types.forEach {
                        buffer.method_10814(it.type)
                        buffer.method_10804(it.count)
                    }
                    buffer.method_10804(packet.moves.size)
                    packet.moves.forEach { writeMove(buffer, it) }
                    // Presence flag, followed by the move only when one is being learned
                    buffer.method_52964(packet.learning != null)
                    packet.learning?.let { writeMove(buffer, it) }
                }

                override fun decode(buffer: class_2540): AdventureMovePickPacket {
                    val active = buffer.readBoolean()
                    val sessionId = buffer.method_10816()
                    val step = buffer.method_10816()
                    val token = buffer.method_19772()
                    val title = buffer.method_19772()
                    val pokemonName = buffer.method_19772()
                    val canBack = buffer.readBoolean()
                    val typeCount = buffer.method_10816()
                    // Capacity comes from the count just read; a negative count makes the
                    // ArrayList constructor throw.
                    val types = ArrayList<AdventureMovePickType>(typeCount)
                    repeat(typeCount) {
                        val type = buffer.method_19772()
                        types += AdventureMovePickType(type, buffer.method_10816())
                    }
                    val moveCount = buffer.method_10816()
                    val moves = ArrayList<AdventureMovePickMove>(moveCount)
                    repeat(moveCount) { moves += readMove(buffer) }
                    // Reads the presence flag written at the end of encode; false leaves learning
                    // null and reads nothing further.
                    val learning = if (buffer.readBoolean()) readMove(buffer) else null
                    return AdventureMovePickPacket(
                        active, sessionId, step, token, title, pokemonName, canBack,
                        types, moves, learning
                    )
                }
            }

        /**
         * Writes a move as three strings, four ints and the known flag; readMove must consume them
         * in exactly this order.
         */
        private fun writeMove(buffer: class_2540, move: AdventureMovePickMove) {
            buffer.method_10814(move.id)
            buffer.method_10814(move.name)
            buffer.method_10814(move.type)
            buffer.method_10804(move.category)
            buffer.method_10804(move.pp)
            buffer.method_10804(move.power)
            buffer.method_10804(move.accuracy)
            buffer.method_52964(move.known)
        }

        private fun readMove(buffer: class_2540): AdventureMovePickMove = AdventureMovePickMove(
            id = buffer.method_19772(),
            name = buffer.method_19772(),
            type = buffer.method_19772(),
            category = buffer.method_10816(),
            pp = buffer.method_10816(),
            power = buffer.method_10816(),
            accuracy = buffer.method_10816(),
            known = buffer.readBoolean()
        )
    }
}
