/*
 * Turns a SlashProfile into data on a class_2540 buffer and back again, with writeProfile and
 * readProfile matching each other field by field. Two flags, two round numbers, three value
 * collections and a nested collection of leaderboard rows go out in a fixed order. readProfile
 * reads them back in that same order, so reordering either side shifts every field after the
 * change.
 */
package com.dorsalio.deltaclient.network.smeargleslash

import net.minecraft.class_2540

object SlashWire {
    fun writeProfile(buffer: class_2540, profile: SlashProfile) {
        buffer.method_52964(profile.hardUnlocked)
        buffer.method_52964(profile.insaneUnlocked)
        buffer.method_10804(profile.hardUnlockRound)
        buffer.method_10804(profile.insaneUnlockRound)
        buffer.method_34062(profile.bestScores) { _, value -> buffer.method_10804(value) }
        buffer.method_34062(profile.furthestRounds) { _, value -> buffer.method_10804(value) }
        buffer.method_34062(profile.bestCombos) { _, value -> buffer.method_10804(value) }
        // Leaderboards are a collection of collections. Each row writes its five fields in the
        // order readProfile's SlashLeaderboardRow call takes them back: id, name, round, combo,
        // score.
        buffer.method_34062(profile.leaderboards) { _, rows ->
            buffer.method_34062(rows) { _, row ->
                buffer.method_10797(row.playerId)
                buffer.method_10814(row.playerName)
                buffer.method_10804(row.furthestRound)
                buffer.method_10804(row.bestCombo)
                buffer.method_10804(row.bestScore)
            }
        }
    }

    /**
     * The constructor arguments are positional, so their order must match both the write order
     * above and SlashProfile's parameter order.
     */
    fun readProfile(buffer: class_2540): SlashProfile = SlashProfile(
        buffer.readBoolean(),
        buffer.readBoolean(),
        buffer.method_10816(),
        buffer.method_10816(),
        buffer.method_34066 { buffer.method_10816() },
        buffer.method_34066 { buffer.method_10816() },
        buffer.method_34066 { buffer.method_10816() },
        buffer.method_34066 {
                buffer.method_34066 {
                    SlashLeaderboardRow(
                        buffer.method_10790(),
                        buffer.method_19772(),
                        buffer.method_10816(),
                        buffer.method_10816(),
                        buffer.method_10816()
                    )
                }
            }
    )
}
