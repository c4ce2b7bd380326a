/*
 * Defines a fixed 40-space board as immutable data: each space's kind, price, color group,
 * six-step street rents, house cost and tax, plus shared rent tables for transports and utilities.
 * ALL is built once when the object initializes and is checked so that each space's index equals
 * its list position. GROUPS, TRANSPORTS, UTILITIES and DEEDS are filtered from ALL in declaration
 * order, so they must stay declared after it. Lookups by position go through space(), which reads
 * ALL directly.
 */
package com.dorsalio.deltaclient.gui.tycoon

/**
 * The 40-space board: every space with its kind, price, color group, rents
 * and tax, plus the index lists derived from it.
 */
object TycoonBoard {

    /**
     * These index constants match the spaces in ALL: position 0 is Kind.GO, 10 is Kind.JAIL, 20 is
     * Kind.FREE_PARKING and 30 is Kind.GO_TO_JAIL.
     */
    const val SPACES = 40
    const val GO = 0
    const val JAIL = 10
    const val FREE_PARKING = 20
    const val GO_TO_JAIL = 30

    /**
     * Equals the ₽200 named in the blurb of space 0.
     */
    const val GO_SALARY = 200
    const val STARTING_CASH = 1500
    const val JAIL_FINE = 50
    const val MAX_HOUSES = 32
    const val MAX_HOTELS = 12

    /** Unmortgaging costs the mortgage value plus this percentage of it. */
    const val UNMORTGAGE_PREMIUM_PERCENT = 10

    /**
     * rgb holds six hex digits, 0xRRGGBB, with no alpha byte. display is the label shown for the
     * group.
     */
    enum class ColorGroup(val display: String, val rgb: Int) {
        BROWN("Boonies", 0x8B5A3C),
        LIGHT_BLUE("Forest Trails", 0x9BD3E8),
        PINK("Cave Country", 0xE570A6),
        ORANGE("Ghost Roads", 0xE8973C),
        RED("Big Cities", 0xE5533C),
        YELLOW("Wild Coast", 0xFFD64A),
        GREEN("Victory Trail", 0x55D96A),
        DARK_BLUE("The Summit", 0x3C5AE5)
    }

    /**
     * GO, JAIL, FREE_PARKING and GO_TO_JAIL each occur once in ALL. CHANCE and CHEST each occur
     * three times, and TAX occurs twice.
     */
    enum class Kind { GO, STREET, TRANSPORT, UTILITY, TAX, CHANCE, CHEST, JAIL, FREE_PARKING, GO_TO_JAIL }

    /**
     * `rents` for streets are indexed 0..5 = base, 1 house, 2 houses, 3, 4,
     * hotel. Transports and utilities leave it empty.
     */
    class Space(
        val index: Int,
        val kind: Kind,
        val name: String,
        val blurb: String = "",
        val price: Int = 0,
        val group: ColorGroup? = null,
        val rents: IntArray = intArrayOf(),
        val houseCost: Int = 0,
        val tax: Int = 0
    ) {
        /**
         * Integer division truncates odd halves, and non-property spaces keep the default price 0,
         * so both values are 0 for them. Example: price 350 gives a mortgage value of 175, and the
         * premium is 175 * 10 / 100 = 17 after truncation, so unmortgaging costs 192.
         */
        val mortgageValue get() = price / 2
        val unmortgageCost get() = mortgageValue + mortgageValue * UNMORTGAGE_PREMIUM_PERCENT / 100
        /**
         * These are the only kinds given a nonzero price in ALL, and DEEDS is filtered on this
         * flag.
         */
        val isProperty get() = kind == Kind.STREET || kind == Kind.TRANSPORT || kind == Kind.UTILITY
    }

    // Transport rents by how many transports the owner holds.
    val TRANSPORT_RENTS = intArrayOf(25, 50, 100, 200)
    // Utility rent multipliers for owning one or both utilities.
    const val UTILITY_MULT_ONE = 4
    /**
     * The board has two utilities, at 12 and 28, so "both" means holding the pair. With one
     * utility the multiplier is 4.
     */
    const val UTILITY_MULT_BOTH = 10

    /**
     * The vararg rents become the street's IntArray. Each call in ALL passes six values, base
     * through hotel, and tax stays at its default of 0.
     */
    private fun street(
        index: Int, name: String, blurb: String, price: Int, group: ColorGroup,
        houseCost: Int, vararg rents: Int
    ) = Space(index, Kind.STREET, name, blurb, price, group, rents, houseCost)

    /**
     * Entries are written with explicit indexes, and the two check calls below run during object
     * initialization. A wrong count or a misplaced index throws IllegalStateException on first
     * access to TycoonBoard, so ALL[i].index == i holds afterwards.
     */
    val ALL: List<Space> = listOf(
        Space(0, Kind.GO, "New Journey", "Collect a ₽200 sponsorship every time you pass."),
        street(1, "Pallet Town", "A quiet town where journeys begin.", 60, ColorGroup.BROWN, 50, 2, 10, 30, 90, 160, 250),
        Space(2, Kind.CHEST, "Trainer Tips", "Draw a Trainer Tips card."),
        street(3, "Route 1", "Tall grass and very confident Rattata.", 60, ColorGroup.BROWN, 50, 4, 20, 60, 180, 320, 450),
        Space(4, Kind.TAX, "Pokédex Registration Fee", "Professor Oak's paperwork isn't free. Pay ₽200 to the Pokémon Center pot.", tax = 200),
        Space(5, Kind.TRANSPORT, "S.S. Anne", "The luxury liner of Vermilion Harbor.", price = 200),
        street(6, "Viridian City", "The eternally green paradise.", 100, ColorGroup.LIGHT_BLUE, 50, 6, 30, 90, 270, 400, 550),
        Space(7, Kind.CHANCE, "Wild Encounter", "Draw a Wild Encounter card."),
        street(8, "Viridian Forest", "A maze of trees, bugs, and bug catchers.", 100, ColorGroup.LIGHT_BLUE, 50, 6, 30, 90, 270, 400, 550),
        street(9, "Pewter City", "A stone-gray city between rugged mountains.", 120, ColorGroup.LIGHT_BLUE, 50, 8, 40, 100, 300, 450, 600),
        Space(10, Kind.JAIL, "Rocket Holding Cell", "Just visiting... hopefully."),
        street(11, "Mt. Moon", "Clefairy dance under the moonstone.", 140, ColorGroup.PINK, 100, 10, 50, 150, 450, 625, 750),
        Space(12, Kind.UTILITY, "Power Plant", "Home of stray Voltorb and one legendary bird.", price = 150),
        street(13, "Cerulean City", "A mysterious, blue aura surrounds it.", 140, ColorGroup.PINK, 100, 10, 50, 150, 450, 625, 750),
        street(14, "Vermilion City", "The port of exquisite sunsets.", 160, ColorGroup.PINK, 100, 12, 60, 180, 500, 700, 900),
        Space(15, Kind.TRANSPORT, "Magnet Train", "Zero to Saffron in no time flat.", price = 200),
        street(16, "Rock Tunnel", "Pitch black without Flash.", 180, ColorGroup.ORANGE, 100, 14, 70, 200, 550, 750, 950),
        Space(17, Kind.CHEST, "Trainer Tips", "Draw a Trainer Tips card."),
        street(18, "Lavender Town", "The noble purple town... and its tower.", 180, ColorGroup.ORANGE, 100, 14, 70, 200, 550, 750, 950),
        street(19, "Celadon City", "The city of rainbow dreams.", 200, ColorGroup.ORANGE, 100, 16, 80, 220, 600, 800, 1000),
        Space(20, Kind.FREE_PARKING, "Pokémon Center", "Rest up — and pocket the entire pot!"),
        street(21, "Saffron City", "Shining, golden land of commerce.", 220, ColorGroup.RED, 150, 18, 90, 250, 700, 875, 1050),
        Space(22, Kind.CHANCE, "Wild Encounter", "Draw a Wild Encounter card."),
        street(23, "Silph Co.", "The office. The whole office.", 220, ColorGroup.RED, 150, 18, 90, 250, 700, 875, 1050),
        street(24, "Fuchsia City", "Behold! It's passion pink!", 240, ColorGroup.RED, 150, 20, 100, 300, 750, 925, 1100),
        Space(25, Kind.TRANSPORT, "Cycling Road", "Downhill all the way, wind in your hair.", price = 200),
        street(26, "Safari Zone", "Bring your own balls. No, those don't work here.", 260, ColorGroup.YELLOW, 150, 22, 110, 330, 800, 975, 1150),
        street(27, "Seafoam Islands", "Twin islets shaped by icy currents.", 260, ColorGroup.YELLOW, 150, 22, 110, 330, 800, 975, 1150),
        Space(28, Kind.UTILITY, "Cerulean Waterworks", "Crystal-clear water, courtesy of Cerulean Cape.", price = 150),
        street(29, "Cinnabar Island", "The fiery town of burning desire.", 280, ColorGroup.YELLOW, 150, 24, 120, 360, 850, 1025, 1200),
        Space(30, Kind.GO_TO_JAIL, "Rocket Ambush!", "Prepare for trouble — straight to the holding cell."),
        street(31, "Route 23", "The gauntlet before the gate.", 300, ColorGroup.GREEN, 200, 26, 130, 390, 900, 1100, 1275),
        street(32, "Victory Road", "Only badge-holders survive the climb.", 300, ColorGroup.GREEN, 200, 26, 130, 390, 900, 1100, 1275),
        Space(33, Kind.CHEST, "Trainer Tips", "Draw a Trainer Tips card."),
        street(34, "League Gate", "Eight badges or eight excuses.", 320, ColorGroup.GREEN, 200, 28, 150, 450, 1000, 1200, 1400),
        Space(35, Kind.TRANSPORT, "Seagallop Ferry", "Full speed to the Sevii Islands.", price = 200),
        Space(36, Kind.CHANCE, "Wild Encounter", "Draw a Wild Encounter card."),
        street(37, "Elite Four Chambers", "Four doors. Four nightmares.", 350, ColorGroup.DARK_BLUE, 200, 35, 175, 500, 1100, 1300, 1500),
        Space(38, Kind.TAX, "Luxury Ball Tax", "That gold trim isn't cheap. Pay ₽100 to the Pokémon Center pot.", tax = 100),
        street(39, "Indigo Plateau", "Where legends are crowned.", 400, ColorGroup.DARK_BLUE, 200, 50, 200, 600, 1400, 1700, 2000)
    ).also { check(it.size == SPACES) }
     .also { board -> board.forEachIndexed { i, s -> check(s.index == i) } }

    /** group -> its space indexes, in board order. */
    val GROUPS: Map<ColorGroup, List<Int>> =
        ColorGroup.entries.associateWith { g -> ALL.filter { it.group == g }.map { it.index } }

    /**
     * These lists resolve to [5, 15, 25, 35] and [12, 28], in board order.
     */
    val TRANSPORTS = ALL.filter { it.kind == Kind.TRANSPORT }.map { it.index }
    val UTILITIES = ALL.filter { it.kind == Kind.UTILITY }.map { it.index }
    /**
     * DEEDS holds 28 indexes: 22 streets, 4 transports and 2 utilities.
     */
    val DEEDS = ALL.filter { it.isProperty }.map { it.index }

    /**
     * There is no wrapping, so index must lie in 0 until SPACES. For example, 41 throws
     * IndexOutOfBoundsException rather than mapping to 1.
     */
    fun space(index: Int) = ALL[index]
}
