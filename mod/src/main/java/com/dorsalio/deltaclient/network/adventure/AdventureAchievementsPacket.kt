/*
 * Carries an active flag and a list of achievements, each with its own nested tiers, as a custom
 * payload. CODEC writes every field in a fixed order, and decode reads them back in exactly that
 * order. Encode and decode must therefore always change together, because any reordered or added
 * field shifts every read that follows it.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class AdventureAchievementsPacket(
    val active: Boolean,
    val achievements: List<AdventureAchievement> = emptyList()
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * method_56479 returns this one shared instance for every packet, so all instances map to
         * the same key.
         */
        val ID = class_8710.class_9154<AdventureAchievementsPacket>(modResource("adventure_achievements_v2"))
        val CODEC = object : class_9139<class_2540, AdventureAchievementsPacket> {
            override fun encode(buffer: class_2540, packet: AdventureAchievementsPacket) {
                buffer.method_52964(packet.active)
                // Each achievement entry writes id, name, hidden, progress and hasProgress, then
                // its tier list, matching the order of the named arguments in decode.
                buffer.method_34062(packet.achievements) { _, a ->
                    buffer.method_10814(a.id)
                    buffer.method_10814(a.name)
                    buffer.method_52964(a.hidden)
                    buffer.method_10791(a.progress)
                    buffer.method_52964(a.hasProgress)
                    buffer.method_34062(a.tiers) { _, t ->
                        buffer.method_10814(t.description)
                        // target and unlockedAt are written with the same call as progress, and
                        // decode reads all three back with one matching call.
                        buffer.method_10791(t.target)
                        buffer.method_10791(t.unlockedAt)
                        buffer.method_52964(t.isNew)
                        buffer.method_10804(t.tickets)
                        buffer.method_52964(t.claimed)
                    }
                }
            }
            override fun decode(buffer: class_2540): AdventureAchievementsPacket {
                val active = buffer.readBoolean()
                val achievements = buffer.method_34066 { b ->
                    AdventureAchievement(
                        id = b.method_19772(),
                        name = b.method_19772(),
                        hidden = b.readBoolean(),
                        progress = b.method_10792(),
                        hasProgress = b.readBoolean(),
                        tiers = b.method_34066 { t ->
                            AdventureAchievementTier(
                                t.method_19772(), t.method_10792(), t.method_10792(),
                                t.readBoolean(), t.method_10816(), t.readBoolean()
                            )
                        }
                    )
                }
                return AdventureAchievementsPacket(active, achievements)
            }
        }
    }
}
