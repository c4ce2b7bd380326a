/*
 * Supplies fixed spawn data for four buckets without reading any network or world state. The
 * common and uncommon buckets are built from name lists whose percentages fall with each position.
 * The rare and ultra-rare buckets are written by hand, and some of their entries carry the shiny
 * aspect.
 */
package com.dorsalio.deltaclient.network.spawninfo

/**
 * Hardcoded sample spawn data, grouped per bucket.
 */
object SpawnInfoMockData {
    /**
     * With top 14 and step 0.45, bulbasaur gets 14% and geodude at index 27 gets 14 - 27 × 0.45 =
     * 1.85%, so this list never reaches the 0.05 floor.
     */
    private val COMMON = listOf(
        "bulbasaur", "charmander", "squirtle", "caterpie", "weedle", "pidgey", "rattata",
        "spearow", "ekans", "pikachu", "sandshrew", "clefairy", "vulpix", "jigglypuff",
        "zubat", "oddish", "paras", "venonat", "diglett", "meowth", "psyduck", "mankey",
        "growlithe", "poliwag", "abra", "machop", "bellsprout", "geodude"
    )
    /**
     * With top 9 and step 0.6, voltorb at index 11 gets 9 - 6.6 = 2.4%.
     */
    private val UNCOMMON = listOf(
        "ponyta", "slowpoke", "magnemite", "doduo", "seel", "grimer", "shellder",
        "gastly", "onix", "drowzee", "krabby", "voltorb"
    )

    private val RARE = listOf(
        SpawnEntry("exeggcute", emptySet(), 3.5f),
        SpawnEntry("cubone", emptySet(), 2.75f),
        SpawnEntry("hitmonlee", emptySet(), 2f),
        SpawnEntry("lickitung", emptySet(), 1.5f),
        SpawnEntry("koffing", setOf("shiny"), 1.25f),
        SpawnEntry("rhyhorn", emptySet(), 0.9f),
        SpawnEntry("chansey", emptySet(), 0.4f)
    )

    private val ULTRA_RARE = listOf(
        SpawnEntry("articuno", emptySet(), 0.18f),
        SpawnEntry("zapdos", emptySet(), 0.12f),
        SpawnEntry("moltres", setOf("shiny"), 0.05f)
    )

    /**
     * Buckets are returned in the fixed order common, uncommon, rare, ultra-rare.
     */
    fun sample(): List<BucketSpawnInfo> = listOf(
        BucketSpawnInfo("common", weighted(COMMON, top = 14f, step = 0.45f)),
        BucketSpawnInfo("uncommon", weighted(UNCOMMON, top = 9f, step = 0.6f)),
        BucketSpawnInfo("rare", RARE),
        BucketSpawnInfo("ultra-rare", ULTRA_RARE)
    )

    /** Percentages fall linearly with list position, floored at 0.05. */
    private fun weighted(names: List<String>, top: Float, step: Float): List<SpawnEntry> =
        names.mapIndexed { index, name ->
            SpawnEntry(name, emptySet(), (top - index * step).coerceAtLeast(0.05f))
        }
}
