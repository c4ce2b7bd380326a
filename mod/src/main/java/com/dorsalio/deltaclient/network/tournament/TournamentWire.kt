/*
 * Encodes and decodes tournament rule options and usage statistics on a network buffer, with read
 * methods that consume fields in the same order as the write methods that produced them. Strings
 * and lists are checked against the limits declared below: a writer fails through require before
 * it writes an oversized field, and readList and readUsageCount reject out-of-range values after
 * reading them. Optional values are framed as a presence boolean followed by the value only when
 * it is present. Rule options and usage stats are built from the generic list and string helpers
 * at the end.
 */
package com.dorsalio.deltaclient.network.tournament

import java.util.UUID
import net.minecraft.class_2540

internal object TournamentWire {
    /**
     * Character limits for strings. The write side checks them in writeUtf, and the read side
     * passes the same limit to the buffer's string read.
     */
    const val MAX_TOURNAMENT_NAME = 96
    const val MAX_RULESET_ID = 96
    const val MAX_RULE_DISPLAY = 128
    const val MAX_PLAYER_NAME = 64
    const val MAX_ACTION_TEXT = 512
    const val MAX_NOTICE = 512
    const val MAX_ISSUE_CODE = 96
    const val MAX_ISSUE_REASON = 512
    const val MAX_RULE_VALUE = 160
    /**
     * Entry-count ceilings for lists. readList checks a received count against its ceiling before
     * it builds the list.
     */
    const val MAX_PARTICIPANTS = 512
    const val MAX_MATCHES = 1024
    const val MAX_HISTORY = 2048
    const val MAX_RULE_OPTIONS = 128
    const val MAX_RULE_VALUES = 512
    const val MAX_RULE_ASPECTS = 32
    const val MAX_USAGE_POKEMON = 4096
    const val MAX_USAGE_VALUES = 2048
    const val MAX_USAGE_PARTNERS = 4096
    const val MAX_USAGE_KEY = 512
    /**
     * Inclusive upper bound for every usage number. writeUsageCount and readUsageCount both reject
     * values outside 0..MAX_USAGE_COUNT.
     */
    const val MAX_USAGE_COUNT = 1_000_000

    /**
     * Writes a presence flag, then writes the UUID only when it is non-null. readNullableUuid
     * reads the flag first, so the two must change together.
     */
    fun writeNullableUuid(buffer: class_2540, value: UUID?) {
        buffer.method_52964(value != null)
        if (value != null) buffer.method_10797(value)
    }

    fun readNullableUuid(buffer: class_2540): UUID? =
        if (buffer.readBoolean()) buffer.method_10790() else null

    fun writeNullableLong(buffer: class_2540, value: Long?) {
        buffer.method_52964(value != null)
        if (value != null) buffer.method_52974(value)
    }

    fun readNullableLong(buffer: class_2540): Long? =
        if (buffer.readBoolean()) buffer.readLong() else null

    /**
     * The field label is used only in writeUtf's error message. The reader applies MAX_PLAYER_NAME
     * on its own.
     */
    fun writeNullablePlayerName(buffer: class_2540, value: String?, field: String) {
        buffer.method_52964(value != null)
        if (value != null) writeUtf(buffer, value, MAX_PLAYER_NAME, field)
    }

    fun readNullablePlayerName(buffer: class_2540): String? =
        if (buffer.readBoolean()) buffer.method_10800(MAX_PLAYER_NAME) else null

    /**
     * This field order is the wire format. readRuleOption reads id, displayName, the five string
     * lists, the Pokémon entries and then the item entries in this exact sequence, so reordering
     * or adding a field here needs the same change there.
     */
    fun writeRuleOption(buffer: class_2540, option: TournamentRuleOption, field: String) {
        writeUtf(buffer, option.id, MAX_RULESET_ID, "$field.id")
        writeUtf(buffer, option.displayName, MAX_RULE_DISPLAY, "$field.displayName")
        writeStringList(buffer, option.pokemon, "$field.pokemon")
        writeStringList(buffer, option.abilities, "$field.abilities")
        writeStringList(buffer, option.moves, "$field.moves")
        writeStringList(buffer, option.items, "$field.items")
        writeStringList(buffer, option.incompatible, "$field.incompatible")
        // Each Pokémon entry is species, then at most MAX_RULE_ASPECTS aspects, then displayName.
        writeList(buffer, option.pokemonEntries, MAX_RULE_VALUES, "$field.pokemonEntries") { entry ->
            writeUtf(buffer, entry.species, MAX_RULE_VALUE, "$field.pokemonEntries.species")
            writeStringList(buffer, entry.aspects, "$field.pokemonEntries.aspects", MAX_RULE_ASPECTS)
            writeUtf(buffer, entry.displayName, MAX_RULE_VALUE, "$field.pokemonEntries.displayName")
        }
        writeList(buffer, option.itemEntries, MAX_RULE_VALUES, "$field.itemEntries") { entry ->
            writeUtf(buffer, entry.rawId, MAX_RULE_VALUE, "$field.itemEntries.rawId")
            writeUtf(buffer, entry.displayName, MAX_RULE_VALUE, "$field.itemEntries.displayName")
            writeUtf(buffer, entry.iconItem, MAX_RULE_VALUE, "$field.itemEntries.iconItem")
            // iconData is written with no range check, and the reader takes it back with readInt.
            buffer.method_53002(entry.iconData)
            // Presence flag for the optional serverItemId. The reader tests it before it reads the
            // string.
            buffer.method_52964(entry.serverItemId != null)
            entry.serverItemId?.let { writeUtf(buffer, it, MAX_RULE_VALUE, "$field.itemEntries.serverItemId") }
        }
    }

    /**
     * Named arguments are evaluated in the order they are written, which keeps the buffer reads
     * aligned with writeRuleOption.
     */
    fun readRuleOption(buffer: class_2540, field: String): TournamentRuleOption = TournamentRuleOption(
        id = buffer.method_10800(MAX_RULESET_ID),
        displayName = buffer.method_10800(MAX_RULE_DISPLAY),
        pokemon = readStringList(buffer, "$field.pokemon"),
        abilities = readStringList(buffer, "$field.abilities"),
        moves = readStringList(buffer, "$field.moves"),
        items = readStringList(buffer, "$field.items"),
        incompatible = readStringList(buffer, "$field.incompatible"),
        pokemonEntries = readList(buffer, MAX_RULE_VALUES, "$field.pokemonEntries") {
            // The positional arguments must stay in the order species, aspects, displayName,
            // because each one is read straight off the buffer.
            TournamentRulePokemon(
                it.method_10800(MAX_RULE_VALUE),
                readStringList(it, "$field.pokemonEntries.aspects", MAX_RULE_ASPECTS),
                it.method_10800(MAX_RULE_VALUE)
            )
        },
        itemEntries = readList(buffer, MAX_RULE_VALUES, "$field.itemEntries") {
            // Arguments are read in the order rawId, displayName, iconItem, iconData, then the
            // flag-guarded serverItemId, matching the write side.
            TournamentRuleItem(
                it.method_10800(MAX_RULE_VALUE),
                it.method_10800(MAX_RULE_VALUE),
                it.method_10800(MAX_RULE_VALUE),
                it.readInt(),
                if (it.readBoolean()) it.method_10800(MAX_RULE_VALUE) else null
            )
        }
    )

    /**
     * Any count, list or string over its limit throws IllegalArgumentException partway through.
     * Fields written before that point stay in the buffer.
     */
    fun writeUsageStats(buffer: class_2540, stats: TournamentUsageStats) {
        writeUsageCount(buffer, stats.battleCount, "usageStats.battleCount")
        writeUsageCount(buffer, stats.teamCount, "usageStats.teamCount")
        writeList(buffer, stats.pokemon, MAX_USAGE_POKEMON, "usageStats.pokemon") { pokemon ->
            writeUsagePokemon(buffer, pokemon, "usageStats.pokemon")
        }
        // The detail key is optional and is framed by a presence flag. The truncated flag always
        // comes last.
        buffer.method_52964(stats.detailPokemonKey != null)
        stats.detailPokemonKey?.let { writeUtf(buffer, it, MAX_USAGE_KEY, "usageStats.detailPokemonKey") }
        buffer.method_52964(stats.truncated)
    }

    /**
     * Counts are range-checked as they are read. A bad value throws and leaves the rest of the
     * record unread.
     */
    fun readUsageStats(buffer: class_2540): TournamentUsageStats = TournamentUsageStats(
        battleCount = readUsageCount(buffer, "usageStats.battleCount"),
        teamCount = readUsageCount(buffer, "usageStats.teamCount"),
        pokemon = readList(buffer, MAX_USAGE_POKEMON, "usageStats.pokemon") {
            readUsagePokemon(it, "usageStats.pokemon")
        },
        detailPokemonKey = if (buffer.readBoolean()) buffer.method_10800(MAX_USAGE_KEY) else null,
        truncated = buffer.readBoolean()
    )

    private fun writeUsagePokemon(
        buffer: class_2540,
        pokemon: TournamentPokemonUsage,
        field: String
    ) {
        // Wire order for one Pokémon: key, species, form, aspects, display name, two counts, five
        // value lists, then partners. readUsagePokemon mirrors this order.
        writeUtf(buffer, pokemon.pokemonKey, MAX_USAGE_KEY, "$field.pokemonKey")
        writeUtf(buffer, pokemon.species, MAX_RULE_VALUE, "$field.species")
        writeUtf(buffer, pokemon.form, MAX_RULE_VALUE, "$field.form")
        writeStringList(buffer, pokemon.aspects, "$field.aspects", MAX_RULE_ASPECTS)
        writeUtf(buffer, pokemon.displayName, MAX_RULE_DISPLAY, "$field.displayName")
        writeUsageCount(buffer, pokemon.pokemonUses, "$field.pokemonUses")
        writeUsageCount(buffer, pokemon.teamUses, "$field.teamUses")
        writeUsageValues(buffer, pokemon.abilities, "$field.abilities")
        writeUsageValues(buffer, pokemon.natures, "$field.natures")
        writeUsageValues(buffer, pokemon.moves, "$field.moves")
        writeUsageValues(buffer, pokemon.heldItems, "$field.heldItems")
        writeUsageValues(buffer, pokemon.teraTypes, "$field.teraTypes")
        // Each partner repeats the identity fields, followed by a single uses count, and allows up
        // to MAX_USAGE_PARTNERS entries per Pokémon.
        writeList(buffer, pokemon.partners, MAX_USAGE_PARTNERS, "$field.partners") { partner ->
            writeUtf(buffer, partner.pokemonKey, MAX_USAGE_KEY, "$field.partners.pokemonKey")
            writeUtf(buffer, partner.species, MAX_RULE_VALUE, "$field.partners.species")
            writeUtf(buffer, partner.form, MAX_RULE_VALUE, "$field.partners.form")
            writeStringList(buffer, partner.aspects, "$field.partners.aspects", MAX_RULE_ASPECTS)
            writeUtf(buffer, partner.displayName, MAX_RULE_DISPLAY, "$field.partners.displayName")
            writeUsageCount(buffer, partner.uses, "$field.partners.uses")
        }
    }

    private fun readUsagePokemon(buffer: class_2540, field: String): TournamentPokemonUsage =
        TournamentPokemonUsage(
            pokemonKey = buffer.method_10800(MAX_USAGE_KEY),
            species = buffer.method_10800(MAX_RULE_VALUE),
            form = buffer.method_10800(MAX_RULE_VALUE),
            aspects = readStringList(buffer, "$field.aspects", MAX_RULE_ASPECTS),
            displayName = buffer.method_10800(MAX_RULE_DISPLAY),
            pokemonUses = readUsageCount(buffer, "$field.pokemonUses"),
            teamUses = readUsageCount(buffer, "$field.teamUses"),
            abilities = readUsageValues(buffer, "$field.abilities"),
            natures = readUsageValues(buffer, "$field.natures"),
            moves = readUsageValues(buffer, "$field.moves"),
            heldItems = readUsageValues(buffer, "$field.heldItems"),
            teraTypes = readUsageValues(buffer, "$field.teraTypes"),
            partners = readList(buffer, MAX_USAGE_PARTNERS, "$field.partners") {
                TournamentUsagePartner(
                    pokemonKey = it.method_10800(MAX_USAGE_KEY),
                    species = it.method_10800(MAX_RULE_VALUE),
                    form = it.method_10800(MAX_RULE_VALUE),
                    aspects = readStringList(it, "$field.partners.aspects", MAX_RULE_ASPECTS),
                    displayName = it.method_10800(MAX_RULE_DISPLAY),
                    uses = readUsageCount(it, "$field.partners.uses")
                )
            }
        )

    /**
     * Shared encoding for abilities, natures, moves, held items and tera types. Each entry is id,
     * displayName and a checked uses count.
     */
    private fun writeUsageValues(
        buffer: class_2540,
        values: List<TournamentUsageValue>,
        field: String
    ) {
        writeList(buffer, values, MAX_USAGE_VALUES, field) { value ->
            writeUtf(buffer, value.id, MAX_RULE_VALUE, "$field.id")
            writeUtf(buffer, value.displayName, MAX_RULE_DISPLAY, "$field.displayName")
            writeUsageCount(buffer, value.uses, "$field.uses")
        }
    }

    /**
     * Every list goes through the same MAX_USAGE_VALUES ceiling. A count above it throws before
     * any entry is read.
     */
    private fun readUsageValues(buffer: class_2540, field: String): List<TournamentUsageValue> =
        readList(buffer, MAX_USAGE_VALUES, field) {
            TournamentUsageValue(
                id = it.method_10800(MAX_RULE_VALUE),
                displayName = it.method_10800(MAX_RULE_DISPLAY),
                uses = readUsageCount(it, "$field.uses")
            )
        }

    /**
     * Example: 1_000_000 is written, while 1_000_001 or -1 throws with a message that names the
     * field path, such as "usageStats.battleCount".
     */
    private fun writeUsageCount(buffer: class_2540, value: Int, field: String) {
        require(value in 0..MAX_USAGE_COUNT) { "$field is outside 0..$MAX_USAGE_COUNT" }
        buffer.method_10804(value)
    }

    /**
     * The value is checked after it is read, so an out-of-range count has already been consumed
     * from the buffer when the exception is thrown.
     */
    private fun readUsageCount(buffer: class_2540, field: String): Int {
        val value = buffer.method_10816()
        require(value in 0..MAX_USAGE_COUNT) { "$field is outside 0..$MAX_USAGE_COUNT" }
        return value
    }

    /**
     * The length is checked as String.length, which counts UTF-16 chars, so an oversized value
     * fails with the field path in the message rather than inside the buffer write. max is also
     * passed on to the buffer.
     */
    fun writeUtf(buffer: class_2540, value: String, max: Int, field: String) {
        require(value.length <= max) { "$field exceeds $max characters" }
        buffer.method_10788(value, max)
    }

    fun <T> writeList(
        buffer: class_2540,
        values: List<T>,
        max: Int,
        field: String,
        writer: (T) -> Unit
    ) {
        // The size goes before the elements so readList knows how many to read. An empty list
        // writes only a count of 0.
        require(values.size <= max) { "$field exceeds $max entries" }
        buffer.method_10804(values.size)
        values.forEach(writer)
    }

    fun <T> readList(
        buffer: class_2540,
        max: Int,
        field: String,
        reader: (class_2540) -> T
    ): List<T> {
        // The count is read first. A negative or too-large count throws before List allocates
        // anything.
        val count = buffer.method_10816()
        require(count in 0..max) { "$field count $count is outside 0..$max" }
        // List(count) calls reader once per index in ascending order, so elements come back in the
        // order writeList wrote them.
        return List(count) { reader(buffer) }
    }

    /**
     * Each string is capped at MAX_RULE_VALUE characters. maxValues limits only how many strings
     * there are, and defaults to MAX_RULE_VALUES.
     */
    fun writeStringList(buffer: class_2540, values: List<String>, field: String, maxValues: Int = MAX_RULE_VALUES) {
        writeList(buffer, values, maxValues, field) { value ->
            writeUtf(buffer, value, MAX_RULE_VALUE, "$field.value")
        }
    }

    /**
     * Must be given the same maxValues as the matching writeStringList call, or a valid list could
     * be rejected on read.
     */
    fun readStringList(buffer: class_2540, field: String, maxValues: Int = MAX_RULE_VALUES): List<String> =
        readList(buffer, maxValues, field) { it.method_10800(MAX_RULE_VALUE) }
}
