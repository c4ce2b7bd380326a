/*
 * Defines the network payload that carries everything a trainer card shows: identity, money,
 * caught count, join time, playtime, rank, bio, equipped cosmetics and two badge lists. The CODEC
 * writes the fields in one fixed order, and decode reads them back in exactly that order, so the
 * two bodies must change together. Cosmetics are delegated to EquippedCosmeticsData, and each
 * badge list goes through the private writeBadges and readBadges helpers at the end of the file.
 */
package com.dorsalio.deltaclient.network.trainer

import com.dorsalio.deltaclient.network.cosmetic.EquippedCosmeticsData
import com.dorsalio.deltaclient.trainer.BadgeInfo
import com.dorsalio.deltaclient.util.modResource
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Carries the data shown on a player's trainer card.
 * */
class OpenTrainerCardPacket(
    val uuid: UUID,
    val name: String,
    val money: Long,
    val pokedexCaught: Int,
    val joinedEpochMillis: Long,
    val playtimeSeconds: Long,
    val rank: Int,
    val rankLabel: String,
    val bio: String,
    val cosmetics: EquippedCosmeticsData,
    val gymBadges: List<BadgeInfo>,
    val e4Badges: List<BadgeInfo>,
) : class_8710 {
    /**
     * Returns the companion's ID, so every instance of this packet reports the same identifier.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<OpenTrainerCardPacket> = class_8710.class_9154(modResource("open_trainer_card"))

        val CODEC: class_9139<class_2540, OpenTrainerCardPacket> =
            object : class_9139<class_2540, OpenTrainerCardPacket> {
                // The order here is the wire format; adding, removing or reordering a field on one
                // side only shifts every later read on the other side.
                override fun encode(buf: class_2540, pkt: OpenTrainerCardPacket) {
                    buf.method_10797(pkt.uuid)
                    buf.method_10814(pkt.name)
                    buf.method_52974(pkt.money)
                    buf.method_53002(pkt.pokedexCaught)
                    buf.method_52974(pkt.joinedEpochMillis)
                    buf.method_52974(pkt.playtimeSeconds)
                    buf.method_53002(pkt.rank)
                    buf.method_10814(pkt.rankLabel)
                    buf.method_10814(pkt.bio)
                    EquippedCosmeticsData.encode(buf, pkt.cosmetics)
                    // Gym badges go before E4 badges, and both lists share one layout, so swapping
                    // these calls without swapping them in decode would put each list in the
                    // other's field without any error.
                    writeBadges(buf, pkt.gymBadges)
                    writeBadges(buf, pkt.e4Badges)
                }

                // Kotlin evaluates named arguments in the order they are written, so these reads
                // run top to bottom and match the write order in encode.
                override fun decode(buf: class_2540): OpenTrainerCardPacket =
                    OpenTrainerCardPacket(
                        uuid = buf.method_10790(),
                        name = buf.method_19772(),
                        money = buf.readLong(),
                        pokedexCaught = buf.readInt(),
                        joinedEpochMillis = buf.readLong(),
                        playtimeSeconds = buf.readLong(),
                        rank = buf.readInt(),
                        rankLabel = buf.method_19772(),
                        bio = buf.method_19772(),
                        cosmetics = EquippedCosmeticsData.decode(buf),
                        gymBadges = readBadges(buf),
                        e4Badges = readBadges(buf),
                    )
            }
    }
}

/**
 * Writes the count first, then each badge as key, name, earned flag and earnedEpochMillis; an
 * empty list writes only a count of 0.
 */
private fun writeBadges(buf: class_2540, list: List<BadgeInfo>) {
    buf.method_53002(list.size)
    list.forEach { badge ->
        buf.method_10814(badge.key)
        buf.method_10814(badge.name)
        buf.method_52964(badge.earned)
        buf.method_52974(badge.earnedEpochMillis)
    }
}

/**
 * The count is read once, and then that many badges are built in the same field order that
 * writeBadges used; a count of 0 or below gives an empty list because the range is empty.
 */
private fun readBadges(buf: class_2540): List<BadgeInfo> =
    (0 until buf.readInt()).map {
        BadgeInfo(
            key = buf.method_19772(),
            name = buf.method_19772(),
            earned = buf.readBoolean(),
            earnedEpochMillis = buf.readLong(),
        )
    }
