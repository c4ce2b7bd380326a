/*
 * Tier count and quests per tier; SummerQuestState exposes TOTAL_TIERS as totalTiers.
 */
@file:JvmName("SummerQuestKt")

package com.dorsalio.deltaclient.network.summer

const val TOTAL_TIERS = 15

const val QUESTS_PER_TIER = 3
