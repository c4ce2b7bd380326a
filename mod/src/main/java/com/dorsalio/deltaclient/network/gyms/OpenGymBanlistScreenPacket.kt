/*
 * Carries a tier string and four lists (Pokémon, items, abilities and moves) as one payload
 * registered under open_gym_banlist_screen. Encode writes the tier, then each list in that fixed
 * order, passing a per-entry lambda to the list writer. Decode reads the same sequence, and the
 * list reader builds each list by calling its lambda once per entry. Nothing in the stream labels
 * fields, so the field order inside every entry must match on both sides.
 */
package com.dorsalio.deltaclient.network.gyms

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class OpenGymBanlistScreenPacket(
    val tier: String,
    val pokemon: List<GymBanlistPokemon>,
    val items: List<GymBanlistItem>,
    val abilities: List<GymBanlistNamedEntry>,
    val moves: List<GymBanlistNamedEntry>
) : class_8710 {
    companion object {
        val ID: class_8710.class_9154<OpenGymBanlistScreenPacket> =
            class_8710.class_9154(modResource("open_gym_banlist_screen"))

        val CODEC: class_9139<class_2540, OpenGymBanlistScreenPacket> =
            object : class_9139<class_2540, OpenGymBanlistScreenPacket> {
                override fun encode(buffer: class_2540, packet: OpenGymBanlistScreenPacket) {
                    buffer.method_10814(packet.tier)
                    // The lambda's first parameter is ignored, and entry fields are written
                    // straight to the outer buffer.
                    buffer.method_34062(packet.pokemon) { _, entry ->
                        buffer.method_10814(entry.species)
                        // The aspect list is nested inside each Pokémon entry, between species and
                        // displayName, and decode reads it in that same position.
                        buffer.method_34062(entry.aspects) { _, aspect -> buffer.method_10814(aspect) }
                        buffer.method_10814(entry.displayName)
                    }
                    buffer.method_34062(packet.items) { _, entry ->
                        buffer.method_10814(entry.rawId)
                        buffer.method_10814(entry.displayName)
                        buffer.method_10814(entry.iconItem)
                        // iconData is the only non-string field, and decode reads it with readInt,
                        // so both sides must keep this int encoding.
                        buffer.method_53002(entry.iconData)
                    }
                    // Abilities and moves use the same id-then-displayName layout, so only their
                    // position in the stream tells them apart.
                    buffer.method_34062(packet.abilities) { _, entry ->
                        buffer.method_10814(entry.id)
                        buffer.method_10814(entry.displayName)
                    }
                    buffer.method_34062(packet.moves) { _, entry ->
                        buffer.method_10814(entry.id)
                        buffer.method_10814(entry.displayName)
                    }
                }

                // Kotlin evaluates named arguments in the order written, so reordering these
                // arguments changes what each one reads.
                override fun decode(buffer: class_2540): OpenGymBanlistScreenPacket =
                    OpenGymBanlistScreenPacket(
                        tier = buffer.method_19772(),
                        pokemon = buffer.method_34066 {
                            GymBanlistPokemon(
                                species = buffer.method_19772(),
                                aspects = buffer.method_34066 { buffer.method_19772() },
                                displayName = buffer.method_19772()
                            )
                        },
                        items = buffer.method_34066 {
                            // An item entry reads three strings and then an int, and any mismatch
                            // shifts every later field and list.
                            GymBanlistItem(
                                rawId = buffer.method_19772(),
                                displayName = buffer.method_19772(),
                                iconItem = buffer.method_19772(),
                                iconData = buffer.readInt()
                            )
                        },
                        abilities = buffer.method_34066 {
                            GymBanlistNamedEntry(
                                id = buffer.method_19772(),
                                displayName = buffer.method_19772()
                            )
                        },
                        moves = buffer.method_34066 {
                            GymBanlistNamedEntry(
                                id = buffer.method_19772(),
                                displayName = buffer.method_19772()
                            )
                        }
                    )
            }
    }

    /**
     * Reports the companion ID for every instance.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
