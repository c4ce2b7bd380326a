/*
 * Carries one snapshot of the adventure menu's state as a single payload and turns it into bytes
 * and back. The constructor holds every value, with defaults, so a sender can set only `active`
 * and the fields one page needs. CODEC's encode writes all fields in one fixed order, and decode
 * reads them back in that same order to rebuild the packet. Each list of nested records is written
 * as a collection whose elements come from a per-element lambda, and is read back through a lambda
 * that mirrors it. ID ties the payload type to its resource name, and method_56479 returns that ID
 * for every instance.
 */
package com.dorsalio.deltaclient.network.adventure

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * All properties are read-only, so a packet is one fixed snapshot. A field the sender leaves at
 * its default is still encoded and arrives as that default (empty string, 0, 0L, false or empty
 * list); it is never left out of the byte stream. bestScore is the only Int here whose default is
 * -1 rather than 0.
 */
class AdventureMenuStatePacket(
    val active: Boolean,
    val sessionId: Int = 0,
    val page: Int = 0,
    val balance: Long = 0L,
    val currencyName: String = "",
    val toastKind: Int = 0,
    val toast: String = "",
    val runUpgrades: List<AdventureRunUpgrade> = emptyList(),
    val starters: List<AdventureStarter> = emptyList(),
    val selectedStarter: String = "",
    val selectedMoveType: String = "",
    val moves: List<AdventureMove> = emptyList(),
    val leaderboard: List<AdventureLeaderboardEntry> = emptyList(),
    val myRank: Int = 0,
    val myScore: Int = 0,
    val statsRunsAttempted: Int = 0,
    val statsRunsCompleted: Int = 0,
    val statsHighestTier: String = "",
    val statsHighscore: Int = 0,
    val restrictions: List<AdventureRestriction> = emptyList(),
    val statsWins: List<Int> = emptyList(),
    val statsMostUsedStarter: String = "",
    val statsMostUsedStarterCount: Int = 0,
    val starterWins: List<AdventureStarterWinRecord> = emptyList(),
    val bestScore: Int = -1,
    val bestStarterId: String = "",
    val bestStarterName: String = "",
    val bestDifficulty: String = "",
    val bestFinalRound: Int = 0,
    val bestVictory: Boolean = false,
    val bestTeam: List<AdventureTeamMember> = emptyList(),
    val bestRestrictions: List<AdventureRestriction> = emptyList(),
    val bestBuffs: List<AdventureBuff> = emptyList(),
    val bestStarterAspects: List<String> = emptyList(),
    val maskOptions: List<AdventureMaskOption> = emptyList(),
) : class_8710 {
    // Page numbers are plain Int constants, not an enum, so `page` can hold any Int. encode writes
    // it as given and never checks it against the 0 to 15 range named here.
    companion object {
        const val PAGE_HUB = 0
        const val PAGE_SHOP = 1
        const val PAGE_RUN_UPGRADES = 2
        const val PAGE_STARTERS = 3
        const val PAGE_STARTER_DETAIL = 4
        const val PAGE_NATURES = 5
        const val PAGE_MOVE_TYPES = 6
        const val PAGE_MOVE_LIST = 7
        const val PAGE_LEADERBOARD = 8
        const val PAGE_STATS = 9
        const val PAGE_PLAY = 10
        const val PAGE_SUMMER_EXCHANGE = 11
        const val PAGE_STARTER_PICK = 12
        const val PAGE_STARTER_WINS = 13
        const val PAGE_BEST_RUN = 14
        const val PAGE_OGERPON_MASK = 15

        /**
         * toastKind is also a bare Int. These three values are the ones named, but encode sends
         * whatever value the packet holds, and `toast` is sent whatever its kind.
         */
        const val TOAST_NONE = 0
        const val TOAST_SUCCESS = 1
        const val TOAST_ERROR = 2

        /**
         * The payload type is keyed by the resource built from this name. A packet pairs with this
         * codec only when both sides build the same ID.
         */
        val ID = class_8710.class_9154<AdventureMenuStatePacket>(modResource("adventure_menu_state"))

        /**
         * encode and decode are a strict pair: each field must sit at the same position and use a
         * matching writer and reader. Adding, removing or reordering a field on one side only
         * shifts every later read. For example, writing `toast` before `toastKind` would make
         * decode take the string's bytes as toastKind and misread everything after it.
         */
        val CODEC: class_9139<class_2540, AdventureMenuStatePacket> = object : class_9139<class_2540, AdventureMenuStatePacket> {
            override fun encode(buffer: class_2540, packet: AdventureMenuStatePacket) {
                // Booleans go out through method_52964 and come back through readBoolean in
                // decode. `active` is written first, so it is the first value decode reads.
                buffer.method_52964(packet.active)
                // sessionId, page, toastKind and every other Int field use this writer, and each
                // is read back with method_10816 in decode.
                buffer.method_10804(packet.sessionId)
                buffer.method_10804(packet.page)
                // balance and every price field are Longs, written with method_10791 and read with
                // method_10792. Mixing them with the Int writer would desynchronize the stream.
                buffer.method_10791(packet.balance)
                buffer.method_10814(packet.currencyName)
                buffer.method_10804(packet.toastKind)
                buffer.method_10814(packet.toast)
                // method_34062 writes a collection and calls the lambda once per element. Decode
                // reads it with method_34066. Each upgrade is six values in this order: key, name,
                // description, level, maxLevel, nextPrice.
                buffer.method_34062(packet.runUpgrades) { entryBuffer, upgrade ->
                    entryBuffer.method_10814(upgrade.key)
                    entryBuffer.method_10814(upgrade.name)
                    entryBuffer.method_10814(upgrade.description)
                    entryBuffer.method_10804(upgrade.level)
                    entryBuffer.method_10804(upgrade.maxLevel)
                    entryBuffer.method_10791(upgrade.nextPrice)
                }
                buffer.method_34062(packet.starters) { entryBuffer, starter ->
                    entryBuffer.method_10814(starter.speciesId)
                    // The aspects list is nested inside each starter entry and is written in full
                    // before levelUpgrades, so decode must read the nested list at exactly this
                    // point.
                    entryBuffer.method_34062(starter.aspects) { aspectBuffer, aspect -> aspectBuffer.method_10814(aspect) }
                    entryBuffer.method_10804(starter.levelUpgrades)
                    entryBuffer.method_10804(starter.maxLevelUpgrades)
                    entryBuffer.method_10814(starter.abilityId)
                    entryBuffer.method_10814(starter.abilityName)
                    entryBuffer.method_10814(starter.abilityDescription)
                    // abilityOwned is the one boolean in the middle of the starter record. It sits
                    // between the ability strings and abilityPrice on both sides.
                    entryBuffer.method_52964(starter.abilityOwned)
                    entryBuffer.method_10791(starter.abilityPrice)
                    entryBuffer.method_10814(starter.nature)
                    // currentMoves is a second nested string list. It comes after `nature` and
                    // before customMoveCount.
                    entryBuffer.method_34062(starter.currentMoves) { moveBuffer, move -> moveBuffer.method_10814(move) }
                    entryBuffer.method_10804(starter.customMoveCount)
                    entryBuffer.method_10791(starter.levelPrice)
                    entryBuffer.method_10791(starter.movePrice)
                    entryBuffer.method_10791(starter.naturePrice)
                    entryBuffer.method_10804(starter.tier)
                    entryBuffer.method_52964(starter.unlocked)
                    // unlocked and unlockPrice close each starter entry. That makes 18 values per
                    // starter, and decode's AdventureStarter arguments list them in this same
                    // order.
                    entryBuffer.method_10791(starter.unlockPrice)
                }
                buffer.method_10814(packet.selectedStarter)
                buffer.method_10814(packet.selectedMoveType)
                buffer.method_34062(packet.moves) { entryBuffer, move ->
                    entryBuffer.method_10814(move.id)
                    entryBuffer.method_10814(move.type)
                    // category, pp, power and accuracy are all sent as Ints after the two strings
                    // `id` and `type`.
                    entryBuffer.method_10804(move.category)
                    entryBuffer.method_10804(move.pp)
                    entryBuffer.method_10804(move.power)
                    entryBuffer.method_10804(move.accuracy)
                }
                buffer.method_34062(packet.leaderboard) { entryBuffer, entry ->
                    entryBuffer.method_10797(entry.uuid)
                    entryBuffer.method_10814(entry.name)
                    entryBuffer.method_10804(entry.score)
                }
                // myRank and myScore are separate from the leaderboard list, so they are sent even
                // when the list is empty.
                buffer.method_10804(packet.myRank)
                buffer.method_10804(packet.myScore)
                buffer.method_10804(packet.statsRunsAttempted)
                buffer.method_10804(packet.statsRunsCompleted)
                buffer.method_10814(packet.statsHighestTier)
                buffer.method_10804(packet.statsHighscore)
                // This restriction layout (token, name, description) is repeated for
                // bestRestrictions. Changing the fields of AdventureRestriction means editing both
                // writes and both reads.
                buffer.method_34062(packet.restrictions) { entryBuffer, restriction ->
                    entryBuffer.method_10814(restriction.token)
                    entryBuffer.method_10814(restriction.name)
                    entryBuffer.method_10814(restriction.description)
                }
                // statsWins carries bare Ints with no labels. Meaning comes only from element
                // order, which the collection keeps as written.
                buffer.method_34062(packet.statsWins) { entryBuffer, wins -> entryBuffer.method_10804(wins) }
                buffer.method_10814(packet.statsMostUsedStarter)
                buffer.method_10804(packet.statsMostUsedStarterCount)
                // Each starter-win record is speciesId, a nested aspects list, then attempts and
                // wins. Its layout matches the first part of a starter entry.
                buffer.method_34062(packet.starterWins) { entryBuffer, entry ->
                    entryBuffer.method_10814(entry.speciesId)
                    entryBuffer.method_34062(entry.aspects) { aspectBuffer, aspect -> aspectBuffer.method_10814(aspect) }
                    entryBuffer.method_10804(entry.attempts)
                    entryBuffer.method_10804(entry.wins)
                }
                // bestScore goes through the same Int writer as the other counters, so its -1
                // default is sent unchanged and comes back as -1.
                buffer.method_10804(packet.bestScore)
                buffer.method_10814(packet.bestStarterId)
                buffer.method_10814(packet.bestStarterName)
                buffer.method_10814(packet.bestDifficulty)
                buffer.method_10804(packet.bestFinalRound)
                // bestVictory is the last scalar before the four best-run lists that follow.
                buffer.method_52964(packet.bestVictory)
                // Each team member is speciesId, nested aspects, item and shiny, in that order.
                buffer.method_34062(packet.bestTeam) { entryBuffer, member ->
                    entryBuffer.method_10814(member.speciesId)
                    entryBuffer.method_34062(member.aspects) { aspectBuffer, aspect -> aspectBuffer.method_10814(aspect) }
                    entryBuffer.method_10814(member.item)
                    entryBuffer.method_52964(member.shiny)
                }
                // Same three-field layout as `restrictions` above, written a second time for the
                // best run.
                buffer.method_34062(packet.bestRestrictions) { entryBuffer, restriction ->
                    entryBuffer.method_10814(restriction.token)
                    entryBuffer.method_10814(restriction.name)
                    entryBuffer.method_10814(restriction.description)
                }
                // Each buff is name, description, then an Int tier.
                buffer.method_34062(packet.bestBuffs) { entryBuffer, buff ->
                    entryBuffer.method_10814(buff.name)
                    entryBuffer.method_10814(buff.description)
                    entryBuffer.method_10804(buff.tier)
                }
                // bestStarterAspects is a plain string list written straight onto the main buffer,
                // not nested in an entry like the other aspect lists.
                buffer.method_34062(packet.bestStarterAspects) { aspectBuffer, aspect -> aspectBuffer.method_10814(aspect) }
                // maskOptions is the last field written. Any new field must be added after it here
                // and after it in decode, or the trailing reads go out of step.
                buffer.method_34062(packet.maskOptions) { entryBuffer, mask ->
                    entryBuffer.method_10814(mask.id)
                    entryBuffer.method_10814(mask.name)
                    entryBuffer.method_10814(mask.aspect)
                    entryBuffer.method_52964(mask.selected)
                }
            }

            // decode builds the packet with named arguments. Kotlin evaluates arguments in the
            // order they are written, so the reads follow this listing, not the constructor's
            // parameter order. This listing must therefore match encode field for field. Each
            // nested list is read by method_34066 with a lambda whose reads mirror the lambda
            // encode used for that record, nested aspect and move lists included.
            override fun decode(buffer: class_2540) = AdventureMenuStatePacket(
                active = buffer.readBoolean(),
                sessionId = buffer.method_10816(),
                page = buffer.method_10816(),
                balance = buffer.method_10792(),
                currencyName = buffer.method_19772(),
                toastKind = buffer.method_10816(),
                toast = buffer.method_19772(),
                runUpgrades = buffer.method_34066 { entryBuffer ->
                    AdventureRunUpgrade(
                        key = entryBuffer.method_19772(),
                        name = entryBuffer.method_19772(),
                        description = entryBuffer.method_19772(),
                        level = entryBuffer.method_10816(),
                        maxLevel = entryBuffer.method_10816(),
                        nextPrice = entryBuffer.method_10792(),
                    )
                },
                starters = buffer.method_34066 { entryBuffer ->
                    AdventureStarter(
                        speciesId = entryBuffer.method_19772(),
                        aspects = entryBuffer.method_34066 { aspectBuffer -> aspectBuffer.method_19772() },
                        levelUpgrades = entryBuffer.method_10816(),
                        maxLevelUpgrades = entryBuffer.method_10816(),
                        abilityId = entryBuffer.method_19772(),
                        abilityName = entryBuffer.method_19772(),
                        abilityDescription = entryBuffer.method_19772(),
                        abilityOwned = entryBuffer.readBoolean(),
                        abilityPrice = entryBuffer.method_10792(),
                        nature = entryBuffer.method_19772(),
                        currentMoves = entryBuffer.method_34066 { moveBuffer -> moveBuffer.method_19772() },
                        customMoveCount = entryBuffer.method_10816(),
                        levelPrice = entryBuffer.method_10792(),
                        movePrice = entryBuffer.method_10792(),
                        naturePrice = entryBuffer.method_10792(),
                        tier = entryBuffer.method_10816(),
                        unlocked = entryBuffer.readBoolean(),
                        unlockPrice = entryBuffer.method_10792(),
                    )
                },
                selectedStarter = buffer.method_19772(),
                selectedMoveType = buffer.method_19772(),
                moves = buffer.method_34066 { entryBuffer ->
                    AdventureMove(
                        id = entryBuffer.method_19772(),
                        type = entryBuffer.method_19772(),
                        category = entryBuffer.method_10816(),
                        pp = entryBuffer.method_10816(),
                        power = entryBuffer.method_10816(),
                        accuracy = entryBuffer.method_10816(),
                    )
                },
                leaderboard = buffer.method_34066 { entryBuffer ->
                    AdventureLeaderboardEntry(
                        uuid = entryBuffer.method_10790(),
                        name = entryBuffer.method_19772(),
                        score = entryBuffer.method_10816(),
                    )
                },
                myRank = buffer.method_10816(),
                myScore = buffer.method_10816(),
                statsRunsAttempted = buffer.method_10816(),
                statsRunsCompleted = buffer.method_10816(),
                statsHighestTier = buffer.method_19772(),
                statsHighscore = buffer.method_10816(),
                restrictions = buffer.method_34066 { entryBuffer ->
                    AdventureRestriction(
                        token = entryBuffer.method_19772(),
                        name = entryBuffer.method_19772(),
                        description = entryBuffer.method_19772(),
                    )
                },
                statsWins = buffer.method_34066 { entryBuffer -> entryBuffer.method_10816() },
                statsMostUsedStarter = buffer.method_19772(),
                statsMostUsedStarterCount = buffer.method_10816(),
                starterWins = buffer.method_34066 { entryBuffer ->
                    AdventureStarterWinRecord(
                        speciesId = entryBuffer.method_19772(),
                        aspects = entryBuffer.method_34066 { aspectBuffer -> aspectBuffer.method_19772() },
                        attempts = entryBuffer.method_10816(),
                        wins = entryBuffer.method_10816(),
                    )
                },
                bestScore = buffer.method_10816(),
                bestStarterId = buffer.method_19772(),
                bestStarterName = buffer.method_19772(),
                bestDifficulty = buffer.method_19772(),
                bestFinalRound = buffer.method_10816(),
                bestVictory = buffer.readBoolean(),
                bestTeam = buffer.method_34066 { entryBuffer ->
                    AdventureTeamMember(
                        speciesId = entryBuffer.method_19772(),
                        aspects = entryBuffer.method_34066 { aspectBuffer -> aspectBuffer.method_19772() },
                        item = entryBuffer.method_19772(),
                        shiny = entryBuffer.readBoolean(),
                    )
                },
                bestRestrictions = buffer.method_34066 { entryBuffer ->
                    AdventureRestriction(
                        token = entryBuffer.method_19772(),
                        name = entryBuffer.method_19772(),
                        description = entryBuffer.method_19772(),
                    )
                },
                bestBuffs = buffer.method_34066 { entryBuffer ->
                    AdventureBuff(
                        name = entryBuffer.method_19772(),
                        description = entryBuffer.method_19772(),
                        tier = entryBuffer.method_10816(),
                    )
                },
                bestStarterAspects = buffer.method_34066 { aspectBuffer -> aspectBuffer.method_19772() },
                maskOptions = buffer.method_34066 { entryBuffer ->
                    AdventureMaskOption(
                        id = entryBuffer.method_19772(),
                        name = entryBuffer.method_19772(),
                        aspect = entryBuffer.method_19772(),
                        selected = entryBuffer.readBoolean(),
                    )
                },
            )
        }
    }

    // Returns the shared companion ID, so every instance reports the same payload type whatever
    // its contents.
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
