/*
 * Carries the adventure difficulty state as a custom payload identified by ID: the unlocked tier,
 * the highest tier won by the player and by an optional partner, and lists of tiers and
 * restrictions. CODEC writes the three integers, then every tier, then every restriction. Decode
 * reads them back in exactly that order to rebuild the packet. NO_PARTNER marks a solo payload,
 * and duos is derived from it.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class AdventureDifficultyPacket(
  val unlockedTier: Int,
  val ownHighestTierWon: Int,
  val partnerHighestTierWon: Int = NO_PARTNER,
  val tiers: List<AdventureDifficultyTier> = emptyList(),
  val restrictions: List<AdventureDifficultyRestriction> = emptyList(),
) : class_8710 {
  /**
   * True for any partner value other than NO_PARTNER; for example, 3 gives true and -2 gives
   * false.
   */
  val duos: Boolean get() = partnerHighestTierWon != NO_PARTNER

  override fun method_56479(): class_8710.class_9154<out class_8710> = ID

  companion object {
    /**
     * Default for partnerHighestTierWon, so a packet built without a partner value reports duos as
     * false.
     */
    const val NO_PARTNER = -2

    val ID = class_8710.class_9154<AdventureDifficultyPacket>(modResource("adventure_difficulty"))

    val CODEC: class_9139<class_2540, AdventureDifficultyPacket> = object : class_9139<class_2540, AdventureDifficultyPacket> {
      // The write order here is the wire format: decode must read the same fields in the same
      // order, so any added, removed or reordered field needs the matching change below.
      override fun encode(buffer: class_2540, packet: AdventureDifficultyPacket) {
        buffer.method_10804(packet.unlockedTier)
        buffer.method_10804(packet.ownHighestTierWon)
        buffer.method_10804(packet.partnerHighestTierWon)
        buffer.method_34062(packet.tiers) { _, tier ->
          buffer.method_10804(tier.index)
          buffer.method_10814(tier.token)
          buffer.method_10814(tier.name)
          buffer.method_10804(tier.scoreBonusPercent)
          buffer.method_10804(tier.dpRequired)
          buffer.method_10804(tier.previousTierPicks)
          buffer.method_52964(tier.requiresAll)
        }
        buffer.method_34062(packet.restrictions) { _, restriction ->
          buffer.method_10814(restriction.token)
          buffer.method_10814(restriction.name)
          buffer.method_10814(restriction.description)
          buffer.method_10804(restriction.tier)
          buffer.method_10804(restriction.dp)
        }
      }

      override fun decode(buffer: class_2540): AdventureDifficultyPacket {
        val unlockedTier = buffer.method_10816()
        val ownHighestTierWon = buffer.method_10816()
        val partnerHighestTierWon = buffer.method_10816()
        // Kotlin evaluates constructor arguments left to right, so these positional reads must
        // follow AdventureDifficultyTier's parameter order, which matches the tier write order
        // above.
        val tiers = buffer.method_34066 { AdventureDifficultyTier(it.method_10816(), it.method_19772(), it.method_19772(), it.method_10816(), it.method_10816(), it.method_10816(), it.readBoolean()) }
        // The reads here are positional in the same way: token, name, description, tier, then dp.
        val restrictions = buffer.method_34066 { AdventureDifficultyRestriction(it.method_19772(), it.method_19772(), it.method_19772(), it.method_10816(), it.method_10816()) }
        return AdventureDifficultyPacket(
          unlockedTier = unlockedTier,
          ownHighestTierWon = ownHighestTierWon,
          partnerHighestTierWon = partnerHighestTierWon,
          tiers = tiers,
          restrictions = restrictions)
      }
    }
  }
}
