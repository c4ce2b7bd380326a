/*
 * Builds the academy item set once, then exposes each item through read-only accessors that all go
 * through one checked catalog. init() first checks DeltaClientConfig.data.isAcademy, then
 * constructs the private Catalog. Catalog's property initializers run top to bottom, register each
 * new item under the cobblemon namespace and sort it into category lists. init() then hooks
 * default-component changes for two stock scrolls and finally calls AcademyItemGroups.init(). The
 * only shared state is the registered field: every public property reads it through catalog, so an
 * access before a successful init, or in a non-academy configuration, throws instead of returning
 * an item.
 */
package com.dorsalio.deltaclient.academy.items

import com.cobblemon.mod.common.CobblemonItems
import com.cobblemon.mod.common.api.types.tera.TeraType
import com.cobblemon.mod.common.api.types.tera.TeraTypes
import com.cobblemon.mod.common.item.CobblemonItem
import com.cobblemon.mod.common.pokemon.helditem.CobblemonHeldItemManager
import com.dorsalio.deltaclient.DeltaClientConfig
import net.fabricmc.fabric.api.item.v1.DefaultItemComponentEvents
import net.minecraft.class_1792
import net.minecraft.class_1814
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_7923
import net.minecraft.class_9334

/**
 * Holds no items of its own; each public property forwards to the Catalog built by init(), so the
 * object's API works only after init() has run with the academy flag on.
 */
object AcademyItems {

    /**
     * Null until init() completes the Catalog constructor; a non-null value both marks
     * initialization as done and holds every item reference. If the Catalog constructor throws,
     * the assignment never happens and the field stays null.
     */
    private var registered: Catalog? = null

    /**
     * Single gate for all public accessors: error() throws IllegalStateException with the given
     * message whenever registered is still null, for example when a caller reads TERA_ORB with
     * isAcademy false, or before init() is called.
     */
    private val catalog: Catalog
        get() = registered ?: error("Academy items have not been initialized")

    /**
     * Synchronized so that two concurrent callers cannot both see registered as null and construct
     * two catalogs, which would repeat every registration and register a second component
     * listener.
     */
    @Synchronized
    @JvmStatic
    fun init() {
        // The config flag is read on every call, not cached: a call made while isAcademy is false
        // returns without effect, and a later call after the flag turns true still initializes.
        // Once registered is set, any further call returns here, which makes init() idempotent.
        if (!DeltaClientConfig.data.isAcademy || registered != null) return
        // Constructing Catalog is what performs the registrations, since its property initializers
        // call create() one after another; the result is stored only after every initializer has
        // finished.
        registered = Catalog()
        // Runs only on the first successful init, after the catalog exists, so the component
        // listener is added at most once per process through this path.
        preserveAcademyScrollComponents()
        // Called after registered has been assigned, so any catalog access made during
        // AcademyItemGroups.init() finds it set instead of hitting the error() in the catalog
        // getter.
        AcademyItemGroups.init()
    }

    // Stock scrolls: stack size 1, max damage 2, no damage
    private fun preserveAcademyScrollComponents() {
        // Registers a callback on Fabric's default item component MODIFY event rather than
        // changing the components directly; for each of the two stock scroll items, context.modify
        // sets three defaults through method_57840, once per class_9334 key. These scrolls come
        // from CobblemonItems and are not constructed here, so the event is the place where their
        // defaults change.
        DefaultItemComponentEvents.MODIFY.register { context ->
            listOf(
                CobblemonItems.SCROLL_OF_DARKNESS,
                CobblemonItems.SCROLL_OF_WATERS,
            ).forEach { item ->
                context.modify(item) { components ->
                    components.method_57840(class_9334.field_50071, 1)
                    components.method_57840(class_9334.field_50072, 2)
                    components.method_57840(class_9334.field_49629, 0)
                }
            }
        }
    }

    /**
     * Builds a fresh list from catalog.all on every read, so callers get a snapshot in
     * registration order; it includes the two borrowed stock scrolls as well as every item this
     * catalog registered.
     */
    val ALL: List<class_1792>
        get() = catalog.all.values.toList()

    /**
     * Returns a new set of the keys of catalog.all on each call; because all is a LinkedHashMap,
     * iteration follows registration order, and the scroll entries carry whatever ids the registry
     * already held for them.
     */
    val ALL_IDS: Set<class_2960>
        get() = catalog.all.keys.toSet()

    /**
     * Created through create() alone, so it appears in ALL but in none of the category lists
     * below.
     */
    val MEGA_BRACELET: MegaBraceletItem
        get() = catalog.MEGA_BRACELET

    val TERA_ORB: TeraOrbItem
        get() = catalog.TERA_ORB

    /**
     * Unlike ALL, this returns the catalog's own list, not a copy; it holds the nineteen shards in
     * the order of the teraShard calls, Stellar included.
     */
    val TERA_SHARDS: List<TeraShardItem>
        get() = catalog.TERA_SHARDS

    val TERA_SHARD_BUG: TeraShardItem
        get() = catalog.TERA_SHARD_BUG

    val TERA_SHARD_DARK: TeraShardItem
        get() = catalog.TERA_SHARD_DARK

    val TERA_SHARD_DRAGON: TeraShardItem
        get() = catalog.TERA_SHARD_DRAGON

    val TERA_SHARD_ELECTRIC: TeraShardItem
        get() = catalog.TERA_SHARD_ELECTRIC

    val TERA_SHARD_FAIRY: TeraShardItem
        get() = catalog.TERA_SHARD_FAIRY

    val TERA_SHARD_FIGHTING: TeraShardItem
        get() = catalog.TERA_SHARD_FIGHTING

    val TERA_SHARD_FIRE: TeraShardItem
        get() = catalog.TERA_SHARD_FIRE

    val TERA_SHARD_FLYING: TeraShardItem
        get() = catalog.TERA_SHARD_FLYING

    val TERA_SHARD_GHOST: TeraShardItem
        get() = catalog.TERA_SHARD_GHOST

    val TERA_SHARD_GRASS: TeraShardItem
        get() = catalog.TERA_SHARD_GRASS

    val TERA_SHARD_GROUND: TeraShardItem
        get() = catalog.TERA_SHARD_GROUND

    val TERA_SHARD_ICE: TeraShardItem
        get() = catalog.TERA_SHARD_ICE

    val TERA_SHARD_NORMAL: TeraShardItem
        get() = catalog.TERA_SHARD_NORMAL

    val TERA_SHARD_POISON: TeraShardItem
        get() = catalog.TERA_SHARD_POISON

    val TERA_SHARD_PSYCHIC: TeraShardItem
        get() = catalog.TERA_SHARD_PSYCHIC

    val TERA_SHARD_ROCK: TeraShardItem
        get() = catalog.TERA_SHARD_ROCK

    val TERA_SHARD_STEEL: TeraShardItem
        get() = catalog.TERA_SHARD_STEEL

    val TERA_SHARD_STELLAR: TeraShardItem
        get() = catalog.TERA_SHARD_STELLAR

    val TERA_SHARD_WATER: TeraShardItem
        get() = catalog.TERA_SHARD_WATER

    /**
     * Backed by the catalog's MEGASTONES list: all forty-six stones in declaration order, the X
     * and Y variants of Charizard and Mewtwo included.
     */
    val MEGASTONES: List<MegaStoneItem>
        get() = catalog.MEGASTONES

    val ABOMASITE: MegaStoneItem
        get() = catalog.ABOMASITE

    val ABSOLITE: MegaStoneItem
        get() = catalog.ABSOLITE

    val AERODACTYLITE: MegaStoneItem
        get() = catalog.AERODACTYLITE

    val AGGRONITE: MegaStoneItem
        get() = catalog.AGGRONITE

    val ALAKAZITE: MegaStoneItem
        get() = catalog.ALAKAZITE

    val ALTARIANITE: MegaStoneItem
        get() = catalog.ALTARIANITE

    val AMPHAROSITE: MegaStoneItem
        get() = catalog.AMPHAROSITE

    val AUDINITE: MegaStoneItem
        get() = catalog.AUDINITE

    val BANETTITE: MegaStoneItem
        get() = catalog.BANETTITE

    val BEEDRILLITE: MegaStoneItem
        get() = catalog.BEEDRILLITE

    val BLASTOISINITE: MegaStoneItem
        get() = catalog.BLASTOISINITE

    val BLAZIKENITE: MegaStoneItem
        get() = catalog.BLAZIKENITE

    val CAMERUPTITE: MegaStoneItem
        get() = catalog.CAMERUPTITE

    val CHARIZARDITE_X: MegaStoneItem
        get() = catalog.CHARIZARDITE_X

    val CHARIZARDITE_Y: MegaStoneItem
        get() = catalog.CHARIZARDITE_Y

    val DIANCITE: MegaStoneItem
        get() = catalog.DIANCITE

    val GALLADITE: MegaStoneItem
        get() = catalog.GALLADITE

    val GARCHOMPITE: MegaStoneItem
        get() = catalog.GARCHOMPITE

    val GARDEVOIRITE: MegaStoneItem
        get() = catalog.GARDEVOIRITE

    val GENGARITE: MegaStoneItem
        get() = catalog.GENGARITE

    val GYARADOSITE: MegaStoneItem
        get() = catalog.GYARADOSITE

    val HERACRONITE: MegaStoneItem
        get() = catalog.HERACRONITE

    val HOUNDOOMINITE: MegaStoneItem
        get() = catalog.HOUNDOOMINITE

    val KANGASKHANITE: MegaStoneItem
        get() = catalog.KANGASKHANITE

    val LATIASITE: MegaStoneItem
        get() = catalog.LATIASITE

    val LATIOSITE: MegaStoneItem
        get() = catalog.LATIOSITE

    val LOPUNNITE: MegaStoneItem
        get() = catalog.LOPUNNITE

    val LUCARIONITE: MegaStoneItem
        get() = catalog.LUCARIONITE

    val MANECTITE: MegaStoneItem
        get() = catalog.MANECTITE

    val MAWILITE: MegaStoneItem
        get() = catalog.MAWILITE

    val MEDICHAMITE: MegaStoneItem
        get() = catalog.MEDICHAMITE

    val METAGROSSITE: MegaStoneItem
        get() = catalog.METAGROSSITE

    val MEWTWONITE_X: MegaStoneItem
        get() = catalog.MEWTWONITE_X

    val MEWTWONITE_Y: MegaStoneItem
        get() = catalog.MEWTWONITE_Y

    val PIDGEOTITE: MegaStoneItem
        get() = catalog.PIDGEOTITE

    val PINSIRITE: MegaStoneItem
        get() = catalog.PINSIRITE

    val SABLENITE: MegaStoneItem
        get() = catalog.SABLENITE

    val SALAMENCITE: MegaStoneItem
        get() = catalog.SALAMENCITE

    val SCEPTILITE: MegaStoneItem
        get() = catalog.SCEPTILITE

    val SCIZORITE: MegaStoneItem
        get() = catalog.SCIZORITE

    val SHARPEDONITE: MegaStoneItem
        get() = catalog.SHARPEDONITE

    val SLOWBRONITE: MegaStoneItem
        get() = catalog.SLOWBRONITE

    val STEELIXITE: MegaStoneItem
        get() = catalog.STEELIXITE

    val SWAMPERTITE: MegaStoneItem
        get() = catalog.SWAMPERTITE

    val TYRANITARITE: MegaStoneItem
        get() = catalog.TYRANITARITE

    val VENUSAURITE: MegaStoneItem
        get() = catalog.VENUSAURITE

    /**
     * Mixed-type list, hence class_1792 rather than LegendaryItem: it holds every legendaryItem
     * result, the two stock scrolls and TEAL_MASK.
     */
    val LEGENDARY_ITEMS: List<class_1792>
        get() = catalog.LEGENDARY_ITEMS

    val RARE_DNA: LegendaryItem
        get() = catalog.RARE_DNA

    val TIME_CORE: LegendaryItem
        get() = catalog.TIME_CORE

    val WISHING_STAR: LegendaryItem
        get() = catalog.WISHING_STAR

    val METEORITE: LegendaryItem
        get() = catalog.METEORITE

    val RARE_SEA_EGG: LegendaryItem
        get() = catalog.RARE_SEA_EGG

    val NIGHTMARE_CORE: LegendaryItem
        get() = catalog.NIGHTMARE_CORE

    val GRACIDEA: LegendaryItem
        get() = catalog.GRACIDEA

    val JEWEL_OF_LIFE: LegendaryItem
        get() = catalog.JEWEL_OF_LIFE

    val VICTORY_STAR: LegendaryItem
        get() = catalog.VICTORY_STAR

    val RESOLUTE_SWORD: LegendaryItem
        get() = catalog.RESOLUTE_SWORD

    val RELIC_DISC: LegendaryItem
        get() = catalog.RELIC_DISC

    val DISC_DRIVE: LegendaryItem
        get() = catalog.DISC_DRIVE

    val PINK_DIAMOND: LegendaryItem
        get() = catalog.PINK_DIAMOND

    val RING: LegendaryItem
        get() = catalog.RING

    val STEAM_ENGINE: LegendaryItem
        get() = catalog.STEAM_ENGINE

    val SOUL_HEART: LegendaryItem
        get() = catalog.SOUL_HEART

    val Z_SOUL: LegendaryItem
        get() = catalog.Z_SOUL

    val MELTAN_NUT: LegendaryItem
        get() = catalog.MELTAN_NUT

    val DADA_SCARF: LegendaryItem
        get() = catalog.DADA_SCARF

    val MYTHICAL_PECHA_BERRY: LegendaryItem
        get() = catalog.MYTHICAL_PECHA_BERRY

    val GLACIAL_ORB: LegendaryItem
        get() = catalog.GLACIAL_ORB

    val STATIC_ORB: LegendaryItem
        get() = catalog.STATIC_ORB

    val FLARE_ORB: LegendaryItem
        get() = catalog.FLARE_ORB

    val CLONING_CABLE: LegendaryItem
        get() = catalog.CLONING_CABLE

    val SACRED_LIGHTNING: LegendaryItem
        get() = catalog.SACRED_LIGHTNING

    val SACRED_FLAME: LegendaryItem
        get() = catalog.SACRED_FLAME

    val SACRED_DROPLET: LegendaryItem
        get() = catalog.SACRED_DROPLET

    val SILVER_WING: LegendaryItem
        get() = catalog.SILVER_WING

    val RAINBOW_WING: LegendaryItem
        get() = catalog.RAINBOW_WING

    val STEEL_ALLOY: LegendaryItem
        get() = catalog.STEEL_ALLOY

    val NEVER_MELT_ICICLE: LegendaryItem
        get() = catalog.NEVER_MELT_ICICLE

    val ANCIENT_INGOT: LegendaryItem
        get() = catalog.ANCIENT_INGOT

    val INFINITE_SOURCE: LegendaryItem
        get() = catalog.INFINITE_SOURCE

    val DRAGON_SKULL: LegendaryItem
        get() = catalog.DRAGON_SKULL

    val TITAN_TOTEM: LegendaryItem
        get() = catalog.TITAN_TOTEM

    val BLUE_EON_TICKET: LegendaryItem
        get() = catalog.BLUE_EON_TICKET

    val RED_EON_TICKET: LegendaryItem
        get() = catalog.RED_EON_TICKET

    val BLUE_ORB: LegendaryItem
        get() = catalog.BLUE_ORB

    val RED_ORB: LegendaryItem
        get() = catalog.RED_ORB

    val JADE_ORB: LegendaryItem
        get() = catalog.JADE_ORB

    val RUBY_OF_WILLPOWER: LegendaryItem
        get() = catalog.RUBY_OF_WILLPOWER

    val RUBY_OF_EMOTION: LegendaryItem
        get() = catalog.RUBY_OF_EMOTION

    val RUBY_OF_KNOWLEDGE: LegendaryItem
        get() = catalog.RUBY_OF_KNOWLEDGE

    val ADAMANT_ORB: LegendaryItem
        get() = catalog.ADAMANT_ORB

    val LUSTROUS_ORB: LegendaryItem
        get() = catalog.LUSTROUS_ORB

    val GRISEOUS_ORB: LegendaryItem
        get() = catalog.GRISEOUS_ORB

    val MAGMA_CHUNK: LegendaryItem
        get() = catalog.MAGMA_CHUNK

    val LUNAR_FEATHER: LegendaryItem
        get() = catalog.LUNAR_FEATHER

    val COBALION_SWORD: LegendaryItem
        get() = catalog.COBALION_SWORD

    val VIRIZION_SWORD: LegendaryItem
        get() = catalog.VIRIZION_SWORD

    val TERRAKION_SWORD: LegendaryItem
        get() = catalog.TERRAKION_SWORD

    val THUNDURUS_BOTTLE: LegendaryItem
        get() = catalog.THUNDURUS_BOTTLE

    val TORNADUS_BOTTLE: LegendaryItem
        get() = catalog.TORNADUS_BOTTLE

    val LANDORUS_BOTTLE: LegendaryItem
        get() = catalog.LANDORUS_BOTTLE

    val ENAMORUS_BOTTLE: LegendaryItem
        get() = catalog.ENAMORUS_BOTTLE

    val LIGHT_STONE: LegendaryItem
        get() = catalog.LIGHT_STONE

    val DARK_STONE: LegendaryItem
        get() = catalog.DARK_STONE

    val GRAY_STONE: LegendaryItem
        get() = catalog.GRAY_STONE

    val TREE_OF_LIFE: LegendaryItem
        get() = catalog.TREE_OF_LIFE

    val COCOON_OF_DESTRUCTION: LegendaryItem
        get() = catalog.COCOON_OF_DESTRUCTION

    val ZYGARDE_CUBE: LegendaryItem
        get() = catalog.ZYGARDE_CUBE

    val BROKEN_MEMORY: LegendaryItem
        get() = catalog.BROKEN_MEMORY

    val ELECTRIC_TOTEM: LegendaryItem
        get() = catalog.ELECTRIC_TOTEM

    val PSYCHIC_TOTEM: LegendaryItem
        get() = catalog.PSYCHIC_TOTEM

    val GRASS_TOTEM: LegendaryItem
        get() = catalog.GRASS_TOTEM

    val WATER_TOTEM: LegendaryItem
        get() = catalog.WATER_TOTEM

    val SOLAR_CORE: LegendaryItem
        get() = catalog.SOLAR_CORE

    val LUNAR_CORE: LegendaryItem
        get() = catalog.LUNAR_CORE

    val ECLIPSE_CORE: LegendaryItem
        get() = catalog.ECLIPSE_CORE

    val RUSTED_SWORD: LegendaryItem
        get() = catalog.RUSTED_SWORD

    val RUSTED_SHIELD: LegendaryItem
        get() = catalog.RUSTED_SHIELD

    val DYNAMAX_CORE: LegendaryItem
        get() = catalog.DYNAMAX_CORE

    /**
     * Returns the CobblemonItems instance itself, typed as class_1792, because stockLegendary only
     * records the existing item and does not create a new one.
     */
    val SCROLL_OF_DARKNESS: class_1792
        get() = catalog.SCROLL_OF_DARKNESS

    val SCROLL_OF_WATERS: class_1792
        get() = catalog.SCROLL_OF_WATERS

    val MYSTICAL_BRANCH: LegendaryItem
        get() = catalog.MYSTICAL_BRANCH

    val FROZEN_HOOF: LegendaryItem
        get() = catalog.FROZEN_HOOF

    val GHOSTLY_HOOF: LegendaryItem
        get() = catalog.GHOSTLY_HOOF

    val KORAIDON_KEY: LegendaryItem
        get() = catalog.KORAIDON_KEY

    val MIRAIDON_KEY: LegendaryItem
        get() = catalog.MIRAIDON_KEY

    val TOXIC_SCARF: LegendaryItem
        get() = catalog.TOXIC_SCARF

    val TOXIC_HEADBAND: LegendaryItem
        get() = catalog.TOXIC_HEADBAND

    val TOXIC_RIBBON: LegendaryItem
        get() = catalog.TOXIC_RIBBON

    /**
     * Of the four masks, only this one is also in LEGENDARY_ITEMS; the other three are reachable
     * only through their own accessors and ALL.
     */
    val TEAL_MASK: MaskItem
        get() = catalog.TEAL_MASK

    val WELLSPRING_MASK: MaskItem
        get() = catalog.WELLSPRING_MASK

    val HEARTHFLAME_MASK: MaskItem
        get() = catalog.HEARTHFLAME_MASK

    val CORNERSTONE_MASK: MaskItem
        get() = catalog.CORNERSTONE_MASK

    val STELLAR_TERA_CORE: LegendaryItem
        get() = catalog.STELLAR_TERA_CORE

    val PSYCHIC_ORB: LegendaryItem
        get() = catalog.PSYCHIC_ORB

    val COMBAT_ORB: LegendaryItem
        get() = catalog.COMBAT_ORB

    val DARK_ORB: LegendaryItem
        get() = catalog.DARK_ORB

    val RUINOUS_SWORD: LegendaryItem
        get() = catalog.RUINOUS_SWORD

    val RUINOUS_BEADS: LegendaryItem
        get() = catalog.RUINOUS_BEADS

    val RUINOUS_TABLET: LegendaryItem
        get() = catalog.RUINOUS_TABLET

    val RUINOUS_VESSEL: LegendaryItem
        get() = catalog.RUINOUS_VESSEL

    val ZERAORA_TUFT: LegendaryItem
        get() = catalog.ZERAORA_TUFT

    val COSMIC_CORE: LegendaryItem
        get() = catalog.COSMIC_CORE

    val COSMIC_FLUTE: LegendaryItem
        get() = catalog.COSMIC_FLUTE

    val ODD_SEA_EGG: LegendaryItem
        get() = catalog.ODD_SEA_EGG

    val RKS_COMMUNICATOR: LegendaryItem
        get() = catalog.RKS_COMMUNICATOR

    val SCROLL_OF_CHALLENGE: LegendaryItem
        get() = catalog.SCROLL_OF_CHALLENGE

    /**
     * The catalog's own list of the three coins, in bronze, silver, gold order.
     */
    val COIN_ITEMS: List<CoinItem>
        get() = catalog.COIN_ITEMS

    val BRONZE_COIN: CoinItem
        get() = catalog.BRONZE_COIN

    val SILVER_COIN: CoinItem
        get() = catalog.SILVER_COIN

    val GOLD_COIN: CoinItem
        get() = catalog.GOLD_COIN

    /**
     * The catalog's own list of bags, ordered small to huge, which matches their sizes 3 to 6.
     */
    val POKE_BAGS: List<AcademyPokeBagItem>
        get() = catalog.POKE_BAGS

    val SMALL_POKE_BAG: AcademyPokeBagItem
        get() = catalog.SMALL_POKE_BAG

    val MEDIUM_POKE_BAG: AcademyPokeBagItem
        get() = catalog.MEDIUM_POKE_BAG

    val LARGE_POKE_BAG: AcademyPokeBagItem
        get() = catalog.LARGE_POKE_BAG

    val HUGE_POKE_BAG: AcademyPokeBagItem
        get() = catalog.HUGE_POKE_BAG

    /**
     * Holds exactly one item, PRISON_BOTTLE, since transformationItem is called only once; plates,
     * memories and drives go to HELD_ITEMS instead.
     */
    val TRANSFORMATION_ITEMS: List<class_1792>
        get() = catalog.TRANSFORMATION_ITEMS

    val DRACO_PLATE: CobblemonItem
        get() = catalog.DRACO_PLATE

    val DREAD_PLATE: CobblemonItem
        get() = catalog.DREAD_PLATE

    val EARTH_PLATE: CobblemonItem
        get() = catalog.EARTH_PLATE

    val FIST_PLATE: CobblemonItem
        get() = catalog.FIST_PLATE

    val FLAME_PLATE: CobblemonItem
        get() = catalog.FLAME_PLATE

    val ICICLE_PLATE: CobblemonItem
        get() = catalog.ICICLE_PLATE

    val INSECT_PLATE: CobblemonItem
        get() = catalog.INSECT_PLATE

    val IRON_PLATE: CobblemonItem
        get() = catalog.IRON_PLATE

    val MEADOW_PLATE: CobblemonItem
        get() = catalog.MEADOW_PLATE

    val MIND_PLATE: CobblemonItem
        get() = catalog.MIND_PLATE

    val PIXIE_PLATE: CobblemonItem
        get() = catalog.PIXIE_PLATE

    val SKY_PLATE: CobblemonItem
        get() = catalog.SKY_PLATE

    val SPLASH_PLATE: CobblemonItem
        get() = catalog.SPLASH_PLATE

    val SPOOKY_PLATE: CobblemonItem
        get() = catalog.SPOOKY_PLATE

    val STONE_PLATE: CobblemonItem
        get() = catalog.STONE_PLATE

    val TOXIC_PLATE: CobblemonItem
        get() = catalog.TOXIC_PLATE

    val ZAP_PLATE: CobblemonItem
        get() = catalog.ZAP_PLATE

    val BUG_MEMORY: CobblemonItem
        get() = catalog.BUG_MEMORY

    val DARK_MEMORY: CobblemonItem
        get() = catalog.DARK_MEMORY

    val DRAGON_MEMORY: CobblemonItem
        get() = catalog.DRAGON_MEMORY

    val ELECTRIC_MEMORY: CobblemonItem
        get() = catalog.ELECTRIC_MEMORY

    val FAIRY_MEMORY: CobblemonItem
        get() = catalog.FAIRY_MEMORY

    val FIGHTING_MEMORY: CobblemonItem
        get() = catalog.FIGHTING_MEMORY

    val FIRE_MEMORY: CobblemonItem
        get() = catalog.FIRE_MEMORY

    val FLYING_MEMORY: CobblemonItem
        get() = catalog.FLYING_MEMORY

    val GHOST_MEMORY: CobblemonItem
        get() = catalog.GHOST_MEMORY

    val GRASS_MEMORY: CobblemonItem
        get() = catalog.GRASS_MEMORY

    val GROUND_MEMORY: CobblemonItem
        get() = catalog.GROUND_MEMORY

    val ICE_MEMORY: CobblemonItem
        get() = catalog.ICE_MEMORY

    val POISON_MEMORY: CobblemonItem
        get() = catalog.POISON_MEMORY

    val PSYCHIC_MEMORY: CobblemonItem
        get() = catalog.PSYCHIC_MEMORY

    val ROCK_MEMORY: CobblemonItem
        get() = catalog.ROCK_MEMORY

    val STEEL_MEMORY: CobblemonItem
        get() = catalog.STEEL_MEMORY

    val WATER_MEMORY: CobblemonItem
        get() = catalog.WATER_MEMORY

    val BURN_DRIVE: CobblemonItem
        get() = catalog.BURN_DRIVE

    val CHILL_DRIVE: CobblemonItem
        get() = catalog.CHILL_DRIVE

    val DOUSE_DRIVE: CobblemonItem
        get() = catalog.DOUSE_DRIVE

    val SHOCK_DRIVE: CobblemonItem
        get() = catalog.SHOCK_DRIVE

    /**
     * Typed as class_1792 because transformationItem builds a plain item instead of a subclass.
     */
    val PRISON_BOTTLE: class_1792
        get() = catalog.PRISON_BOTTLE

    val BOOSTER_ENERGY: CobblemonItem
        get() = catalog.BOOSTER_ENERGY

    /**
     * Built inline with its own settings and not added to any category list, so it is listed only
     * in ALL.
     */
    val HOOPA_RING: AcademyHoopaRingItem
        get() = catalog.HOOPA_RING

    /**
     * Holds the seventeen plates, seventeen memories, four drives and booster energy in
     * declaration order; every entry is a plain CobblemonItem with default settings.
     */
    val HELD_ITEMS: List<CobblemonItem>
        get() = catalog.HELD_ITEMS

    /**
     * Kotlin runs these property initializers in textual order, and each helper below appends to a
     * collection declared earlier in this class. A collection must stay above its first use: if,
     * for example, TERA_SHARDS were moved below TERA_SHARD_BUG, teraShard would append to a field
     * that is still null and construction would fail with a NullPointerException.
     */
    private class Catalog {
        /**
         * Declared first because create() writes into it for every item; insertion order is kept,
         * so ALL and ALL_IDS list items in the order the initializers run.
         */
        val all = LinkedHashMap<class_2960, class_1792>()
        /**
         * Declared before MEGA_BRACELET although its entries are added far below, which keeps it
         * initialized before heldItem first runs.
         */
        val HELD_ITEMS = mutableListOf<CobblemonItem>()
        /**
         * The first registration in the catalog, so it is the first entry of all.
         */
        val MEGA_BRACELET: MegaBraceletItem = create("mega_bracelet", MegaBraceletItem())
        val TERA_ORB: TeraOrbItem = create("tera_orb", TeraOrbItem())
        /**
         * Must precede the nineteen teraShard calls that follow, because each call appends to this
         * list.
         */
        val TERA_SHARDS = mutableListOf<TeraShardItem>()
        val TERA_SHARD_BUG: TeraShardItem = teraShard(TeraTypes.BUG)
        val TERA_SHARD_DARK: TeraShardItem = teraShard(TeraTypes.DARK)
        val TERA_SHARD_DRAGON: TeraShardItem = teraShard(TeraTypes.DRAGON)
        val TERA_SHARD_ELECTRIC: TeraShardItem = teraShard(TeraTypes.ELECTRIC)
        val TERA_SHARD_FAIRY: TeraShardItem = teraShard(TeraTypes.FAIRY)
        val TERA_SHARD_FIGHTING: TeraShardItem = teraShard(TeraTypes.FIGHTING)
        val TERA_SHARD_FIRE: TeraShardItem = teraShard(TeraTypes.FIRE)
        val TERA_SHARD_FLYING: TeraShardItem = teraShard(TeraTypes.FLYING)
        val TERA_SHARD_GHOST: TeraShardItem = teraShard(TeraTypes.GHOST)
        val TERA_SHARD_GRASS: TeraShardItem = teraShard(TeraTypes.GRASS)
        val TERA_SHARD_GROUND: TeraShardItem = teraShard(TeraTypes.GROUND)
        val TERA_SHARD_ICE: TeraShardItem = teraShard(TeraTypes.ICE)
        val TERA_SHARD_NORMAL: TeraShardItem = teraShard(TeraTypes.NORMAL)
        val TERA_SHARD_POISON: TeraShardItem = teraShard(TeraTypes.POISON)
        val TERA_SHARD_PSYCHIC: TeraShardItem = teraShard(TeraTypes.PSYCHIC)
        val TERA_SHARD_ROCK: TeraShardItem = teraShard(TeraTypes.ROCK)
        val TERA_SHARD_STEEL: TeraShardItem = teraShard(TeraTypes.STEEL)
        /**
         * Same helper as the other types: STELLAR only changes the name the shard is registered
         * under, giving one more id ending in _tera_shard.
         */
        val TERA_SHARD_STELLAR: TeraShardItem = teraShard(TeraTypes.STELLAR)
        val TERA_SHARD_WATER: TeraShardItem = teraShard(TeraTypes.WATER)
        /**
         * Populated by megaStone; the order of this list is the order of the calls below.
         */
        val MEGASTONES = mutableListOf<MegaStoneItem>()
        val ABOMASITE: MegaStoneItem = megaStone("abomasite", "abomasnow", "mega_evolution=mega")
        val ABSOLITE: MegaStoneItem = megaStone("absolite", "absol", "mega_evolution=mega")
        val AERODACTYLITE: MegaStoneItem = megaStone("aerodactylite", "aerodactyl", "mega_evolution=mega")
        val AGGRONITE: MegaStoneItem = megaStone("aggronite", "aggron", "mega_evolution=mega")
        val ALAKAZITE: MegaStoneItem = megaStone("alakazite", "alakazam", "mega_evolution=mega")
        val ALTARIANITE: MegaStoneItem = megaStone("altarianite", "altaria", "mega_evolution=mega")
        val AMPHAROSITE: MegaStoneItem = megaStone("ampharosite", "ampharos", "mega_evolution=mega")
        val AUDINITE: MegaStoneItem = megaStone("audinite", "audino", "mega_evolution=mega")
        val BANETTITE: MegaStoneItem = megaStone("banettite", "banette", "mega_evolution=mega")
        val BEEDRILLITE: MegaStoneItem = megaStone("beedrillite", "beedrill", "mega_evolution=mega")
        val BLASTOISINITE: MegaStoneItem = megaStone("blastoisinite", "blastoise", "mega_evolution=mega")
        val BLAZIKENITE: MegaStoneItem = megaStone("blazikenite", "blaziken", "mega_evolution=mega")
        val CAMERUPTITE: MegaStoneItem = megaStone("cameruptite", "camerupt", "mega_evolution=mega")
        /**
         * The two Charizard stones share the species string and differ only in path and aspect
         * value, mega_x versus mega_y; the paths run the letter on without an underscore, so the
         * id path is charizarditex.
         */
        val CHARIZARDITE_X: MegaStoneItem = megaStone("charizarditex", "charizard", "mega_evolution=mega_x")
        val CHARIZARDITE_Y: MegaStoneItem = megaStone("charizarditey", "charizard", "mega_evolution=mega_y")
        val DIANCITE: MegaStoneItem = megaStone("diancite", "diancie", "mega_evolution=mega")
        val GALLADITE: MegaStoneItem = megaStone("galladite", "gallade", "mega_evolution=mega")
        val GARCHOMPITE: MegaStoneItem = megaStone("garchompite", "garchomp", "mega_evolution=mega")
        val GARDEVOIRITE: MegaStoneItem = megaStone("gardevoirite", "gardevoir", "mega_evolution=mega")
        val GENGARITE: MegaStoneItem = megaStone("gengarite", "gengar", "mega_evolution=mega")
        val GYARADOSITE: MegaStoneItem = megaStone("gyaradosite", "gyarados", "mega_evolution=mega")
        val HERACRONITE: MegaStoneItem = megaStone("heracronite", "heracross", "mega_evolution=mega")
        val HOUNDOOMINITE: MegaStoneItem = megaStone("houndoominite", "houndoom", "mega_evolution=mega")
        val KANGASKHANITE: MegaStoneItem = megaStone("kangaskhanite", "kangaskhan", "mega_evolution=mega")
        val LATIASITE: MegaStoneItem = megaStone("latiasite", "latias", "mega_evolution=mega")
        val LATIOSITE: MegaStoneItem = megaStone("latiosite", "latios", "mega_evolution=mega")
        val LOPUNNITE: MegaStoneItem = megaStone("lopunnite", "lopunny", "mega_evolution=mega")
        val LUCARIONITE: MegaStoneItem = megaStone("lucarionite", "lucario", "mega_evolution=mega")
        val MANECTITE: MegaStoneItem = megaStone("manectite", "manectric", "mega_evolution=mega")
        val MAWILITE: MegaStoneItem = megaStone("mawilite", "mawile", "mega_evolution=mega")
        val MEDICHAMITE: MegaStoneItem = megaStone("medichamite", "medicham", "mega_evolution=mega")
        val METAGROSSITE: MegaStoneItem = megaStone("metagrossite", "metagross", "mega_evolution=mega")
        /**
         * Same pattern as the Charizard pair: one species, mewtwo, and two stones told apart only
         * by the aspect suffix and the path.
         */
        val MEWTWONITE_X: MegaStoneItem = megaStone("mewtwonitex", "mewtwo", "mega_evolution=mega_x")
        val MEWTWONITE_Y: MegaStoneItem = megaStone("mewtwonitey", "mewtwo", "mega_evolution=mega_y")
        val PIDGEOTITE: MegaStoneItem = megaStone("pidgeotite", "pidgeot", "mega_evolution=mega")
        val PINSIRITE: MegaStoneItem = megaStone("pinsirite", "pinsir", "mega_evolution=mega")
        val SABLENITE: MegaStoneItem = megaStone("sablenite", "sableye", "mega_evolution=mega")
        val SALAMENCITE: MegaStoneItem = megaStone("salamencite", "salamence", "mega_evolution=mega")
        val SCEPTILITE: MegaStoneItem = megaStone("sceptilite", "sceptile", "mega_evolution=mega")
        val SCIZORITE: MegaStoneItem = megaStone("scizorite", "scizor", "mega_evolution=mega")
        val SHARPEDONITE: MegaStoneItem = megaStone("sharpedonite", "sharpedo", "mega_evolution=mega")
        val SLOWBRONITE: MegaStoneItem = megaStone("slowbronite", "slowbro", "mega_evolution=mega")
        val STEELIXITE: MegaStoneItem = megaStone("steelixite", "steelix", "mega_evolution=mega")
        val SWAMPERTITE: MegaStoneItem = megaStone("swampertite", "swampert", "mega_evolution=mega")
        val TYRANITARITE: MegaStoneItem = megaStone("tyranitarite", "tyranitar", "mega_evolution=mega")
        val VENUSAURITE: MegaStoneItem = megaStone("venusaurite", "venusaur", "mega_evolution=mega")
        /**
         * Declared before the first legendaryItem call; it also receives the stock scrolls and the
         * teal mask further down, so its element type is class_1792.
         */
        val LEGENDARY_ITEMS = mutableListOf<class_1792>()
        /**
         * Every legendaryItem call in this class passes 2 as the durability argument to the
         * LegendaryItem constructor.
         */
        val RARE_DNA: LegendaryItem = legendaryItem("rare_dna", 2)
        val TIME_CORE: LegendaryItem = legendaryItem("time_core", 2)
        val WISHING_STAR: LegendaryItem = legendaryItem("wishing_star", 2)
        val METEORITE: LegendaryItem = legendaryItem("meteorite", 2)
        val RARE_SEA_EGG: LegendaryItem = legendaryItem("rare_sea_egg", 2)
        val NIGHTMARE_CORE: LegendaryItem = legendaryItem("nightmare_core", 2)
        val GRACIDEA: LegendaryItem = legendaryItem("gracidea", 2)
        val JEWEL_OF_LIFE: LegendaryItem = legendaryItem("jewel_of_life", 2)
        val VICTORY_STAR: LegendaryItem = legendaryItem("victory_star", 2)
        val RESOLUTE_SWORD: LegendaryItem = legendaryItem("resolute_sword", 2)
        val RELIC_DISC: LegendaryItem = legendaryItem("relic_disc", 2)
        val DISC_DRIVE: LegendaryItem = legendaryItem("disc_drive", 2)
        val PINK_DIAMOND: LegendaryItem = legendaryItem("pink_diamond", 2)
        val RING: LegendaryItem = legendaryItem("ring", 2)
        val STEAM_ENGINE: LegendaryItem = legendaryItem("steam_engine", 2)
        val SOUL_HEART: LegendaryItem = legendaryItem("soul_heart", 2)
        val Z_SOUL: LegendaryItem = legendaryItem("z_soul", 2)
        val MELTAN_NUT: LegendaryItem = legendaryItem("meltan_nut", 2)
        val DADA_SCARF: LegendaryItem = legendaryItem("dada_scarf", 2)

        val MYTHICAL_PECHA_BERRY: LegendaryItem = legendaryItem("mythical_pecha_berry", 2)
        val GLACIAL_ORB: LegendaryItem = legendaryItem("glacial_orb", 2)
        val STATIC_ORB: LegendaryItem = legendaryItem("static_orb", 2)
        val FLARE_ORB: LegendaryItem = legendaryItem("flare_orb", 2)
        val CLONING_CABLE: LegendaryItem = legendaryItem("cloning_cable", 2)
        val SACRED_LIGHTNING: LegendaryItem = legendaryItem("sacred_lightning", 2)
        val SACRED_FLAME: LegendaryItem = legendaryItem("sacred_flame", 2)
        val SACRED_DROPLET: LegendaryItem = legendaryItem("sacred_droplet", 2)
        val SILVER_WING: LegendaryItem = legendaryItem("silver_wing", 2)
        val RAINBOW_WING: LegendaryItem = legendaryItem("rainbow_wing", 2)
        val STEEL_ALLOY: LegendaryItem = legendaryItem("steel_alloy", 2)
        val NEVER_MELT_ICICLE: LegendaryItem = legendaryItem("never_melt_icicle", 2)
        val ANCIENT_INGOT: LegendaryItem = legendaryItem("ancient_ingot", 2)
        val INFINITE_SOURCE: LegendaryItem = legendaryItem("infinite_source", 2)
        val DRAGON_SKULL: LegendaryItem = legendaryItem("dragon_skull", 2)
        val TITAN_TOTEM: LegendaryItem = legendaryItem("titan_totem", 2)
        val BLUE_EON_TICKET: LegendaryItem = legendaryItem("blue_eon_ticket", 2)
        val RED_EON_TICKET: LegendaryItem = legendaryItem("red_eon_ticket", 2)
        val BLUE_ORB: LegendaryItem = legendaryItem("blue_orb", 2)
        val RED_ORB: LegendaryItem = legendaryItem("red_orb", 2)
        val JADE_ORB: LegendaryItem = legendaryItem("jade_orb", 2)
        val RUBY_OF_WILLPOWER: LegendaryItem = legendaryItem("ruby_of_willpower", 2)
        val RUBY_OF_EMOTION: LegendaryItem = legendaryItem("ruby_of_emotion", 2)
        val RUBY_OF_KNOWLEDGE: LegendaryItem = legendaryItem("ruby_of_knowledge", 2)
        val ADAMANT_ORB: LegendaryItem = legendaryItem("adamant_orb", 2)
        val LUSTROUS_ORB: LegendaryItem = legendaryItem("lustrous_orb", 2)
        val GRISEOUS_ORB: LegendaryItem = legendaryItem("griseous_orb", 2)
        val MAGMA_CHUNK: LegendaryItem = legendaryItem("magma_chunk", 2)
        val LUNAR_FEATHER: LegendaryItem = legendaryItem("lunar_feather", 2)
        val COBALION_SWORD: LegendaryItem = legendaryItem("cobalion_sword", 2)
        val VIRIZION_SWORD: LegendaryItem = legendaryItem("virizion_sword", 2)
        val TERRAKION_SWORD: LegendaryItem = legendaryItem("terrakion_sword", 2)
        val THUNDURUS_BOTTLE: LegendaryItem = legendaryItem("thundurus_bottle", 2)
        val TORNADUS_BOTTLE: LegendaryItem = legendaryItem("tornadus_bottle", 2)
        val LANDORUS_BOTTLE: LegendaryItem = legendaryItem("landorus_bottle", 2)
        val ENAMORUS_BOTTLE: LegendaryItem = legendaryItem("enamorus_bottle", 2)
        val LIGHT_STONE: LegendaryItem = legendaryItem("light_stone", 2)
        val DARK_STONE: LegendaryItem = legendaryItem("dark_stone", 2)
        val GRAY_STONE: LegendaryItem = legendaryItem("gray_stone", 2)
        val TREE_OF_LIFE: LegendaryItem = legendaryItem("tree_of_life", 2)
        val COCOON_OF_DESTRUCTION: LegendaryItem = legendaryItem("cocoon_of_destruction", 2)
        val ZYGARDE_CUBE: LegendaryItem = legendaryItem("zygarde_cube", 2)
        val BROKEN_MEMORY: LegendaryItem = legendaryItem("broken_memory", 2)
        val ELECTRIC_TOTEM: LegendaryItem = legendaryItem("electric_totem", 2)
        val PSYCHIC_TOTEM: LegendaryItem = legendaryItem("psychic_totem", 2)
        val GRASS_TOTEM: LegendaryItem = legendaryItem("grass_totem", 2)
        val WATER_TOTEM: LegendaryItem = legendaryItem("water_totem", 2)
        val SOLAR_CORE: LegendaryItem = legendaryItem("solar_core", 2)
        val LUNAR_CORE: LegendaryItem = legendaryItem("lunar_core", 2)
        val ECLIPSE_CORE: LegendaryItem = legendaryItem("eclipse_core", 2)
        val RUSTED_SWORD: LegendaryItem = legendaryItem("rusted_sword", 2)
        val RUSTED_SHIELD: LegendaryItem = legendaryItem("rusted_shield", 2)
        val DYNAMAX_CORE: LegendaryItem = legendaryItem("dynamax_core", 2)
        /**
         * Not registered here: stockLegendary files the existing CobblemonItems scroll under its
         * current id and appends it to LEGENDARY_ITEMS. Because initializers run in order, the
         * scroll sits between DYNAMAX_CORE and MYSTICAL_BRANCH in both all and LEGENDARY_ITEMS.
         * These are the same two items whose defaults preserveAcademyScrollComponents changes.
         */
        val SCROLL_OF_DARKNESS: class_1792 = stockLegendary(CobblemonItems.SCROLL_OF_DARKNESS)
        val SCROLL_OF_WATERS: class_1792 = stockLegendary(CobblemonItems.SCROLL_OF_WATERS)
        val MYSTICAL_BRANCH: LegendaryItem = legendaryItem("mystical_branch", 2)
        val FROZEN_HOOF: LegendaryItem = legendaryItem("frozen_hoof", 2)
        val GHOSTLY_HOOF: LegendaryItem = legendaryItem("ghostly_hoof", 2)
        val KORAIDON_KEY: LegendaryItem = legendaryItem("koraidon_key", 2)
        val MIRAIDON_KEY: LegendaryItem = legendaryItem("miraidon_key", 2)
        val TOXIC_SCARF: LegendaryItem = legendaryItem("toxic_scarf", 2)
        val TOXIC_HEADBAND: LegendaryItem = legendaryItem("toxic_headband", 2)
        val TOXIC_RIBBON: LegendaryItem = legendaryItem("toxic_ribbon", 2)

        /**
         * maskItem registers each mask, but only this name passes the teal_mask check that adds it
         * to LEGENDARY_ITEMS.
         */
        val TEAL_MASK: MaskItem = maskItem("teal_mask")
        val WELLSPRING_MASK: MaskItem = maskItem("wellspring_mask")
        val HEARTHFLAME_MASK: MaskItem = maskItem("hearthflame_mask")
        val CORNERSTONE_MASK: MaskItem = maskItem("cornerstone_mask")
        val STELLAR_TERA_CORE: LegendaryItem = legendaryItem("stellar_tera_core", 2)

        val PSYCHIC_ORB: LegendaryItem = legendaryItem("psychic_orb", 2)
        val COMBAT_ORB: LegendaryItem = legendaryItem("combat_orb", 2)
        val DARK_ORB: LegendaryItem = legendaryItem("dark_orb", 2)
        val RUINOUS_SWORD: LegendaryItem = legendaryItem("ruinous_sword", 2)
        val RUINOUS_BEADS: LegendaryItem = legendaryItem("ruinous_beads", 2)
        val RUINOUS_TABLET: LegendaryItem = legendaryItem("ruinous_tablet", 2)
        val RUINOUS_VESSEL: LegendaryItem = legendaryItem("ruinous_vessel", 2)
        val ZERAORA_TUFT: LegendaryItem = legendaryItem("zeraora_tuft", 2)

        val COSMIC_CORE: LegendaryItem = legendaryItem("cosmic_core", 2)
        val COSMIC_FLUTE: LegendaryItem = legendaryItem("cosmic_flute", 2)
        val ODD_SEA_EGG: LegendaryItem = legendaryItem("odd_sea_egg", 2)
        val RKS_COMMUNICATOR: LegendaryItem = legendaryItem("rks_communicator", 2)
        val SCROLL_OF_CHALLENGE: LegendaryItem = legendaryItem("scroll_of_challenge", 2)
        /**
         * Must come before the three coinItem calls, which append through a reference to its add
         * method.
         */
        val COIN_ITEMS = mutableListOf<CoinItem>()
        val BRONZE_COIN: CoinItem = coinItem("bronze_coin")
        val SILVER_COIN: CoinItem = coinItem("silver_coin")
        val GOLD_COIN: CoinItem = coinItem("gold_coin")
        /**
         * Bags receive a size argument and a class_1814 value passed as rarity; the size rises by
         * one from small (3) to huge (6).
         */
        val POKE_BAGS = mutableListOf<AcademyPokeBagItem>()
        val SMALL_POKE_BAG: AcademyPokeBagItem = pokeBag("small_poke_bag", 3, class_1814.field_8903)
        val MEDIUM_POKE_BAG: AcademyPokeBagItem = pokeBag("medium_poke_bag", 4, class_1814.field_8903)
        val LARGE_POKE_BAG: AcademyPokeBagItem = pokeBag("large_poke_bag", 5, class_1814.field_8903)
        /**
         * The only bag built with class_1814.field_8904; the other three pass field_8903.
         */
        val HUGE_POKE_BAG: AcademyPokeBagItem = pokeBag("huge_poke_bag", 6, class_1814.field_8904)
        /**
         * Declared just above the plates although only PRISON_BOTTLE, much further down, is added
         * to it.
         */
        val TRANSFORMATION_ITEMS = mutableListOf<class_1792>()
        val DRACO_PLATE: CobblemonItem = heldItem("draco_plate")
        val DREAD_PLATE: CobblemonItem = heldItem("dread_plate")
        val EARTH_PLATE: CobblemonItem = heldItem("earth_plate")
        val FIST_PLATE: CobblemonItem = heldItem("fist_plate")
        val FLAME_PLATE: CobblemonItem = heldItem("flame_plate")
        val ICICLE_PLATE: CobblemonItem = heldItem("icicle_plate")
        val INSECT_PLATE: CobblemonItem = heldItem("insect_plate")
        val IRON_PLATE: CobblemonItem = heldItem("iron_plate")
        val MEADOW_PLATE: CobblemonItem = heldItem("meadow_plate")
        val MIND_PLATE: CobblemonItem = heldItem("mind_plate")
        val PIXIE_PLATE: CobblemonItem = heldItem("pixie_plate")
        val SKY_PLATE: CobblemonItem = heldItem("sky_plate")
        val SPLASH_PLATE: CobblemonItem = heldItem("splash_plate")
        val SPOOKY_PLATE: CobblemonItem = heldItem("spooky_plate")
        val STONE_PLATE: CobblemonItem = heldItem("stone_plate")
        val TOXIC_PLATE: CobblemonItem = heldItem("toxic_plate")
        val ZAP_PLATE: CobblemonItem = heldItem("zap_plate")
        val BUG_MEMORY: CobblemonItem = heldItem("bug_memory")
        val DARK_MEMORY: CobblemonItem = heldItem("dark_memory")
        val DRAGON_MEMORY: CobblemonItem = heldItem("dragon_memory")
        val ELECTRIC_MEMORY: CobblemonItem = heldItem("electric_memory")
        val FAIRY_MEMORY: CobblemonItem = heldItem("fairy_memory")
        val FIGHTING_MEMORY: CobblemonItem = heldItem("fighting_memory")
        val FIRE_MEMORY: CobblemonItem = heldItem("fire_memory")
        val FLYING_MEMORY: CobblemonItem = heldItem("flying_memory")
        val GHOST_MEMORY: CobblemonItem = heldItem("ghost_memory")
        val GRASS_MEMORY: CobblemonItem = heldItem("grass_memory")
        val GROUND_MEMORY: CobblemonItem = heldItem("ground_memory")
        val ICE_MEMORY: CobblemonItem = heldItem("ice_memory")
        val POISON_MEMORY: CobblemonItem = heldItem("poison_memory")
        val PSYCHIC_MEMORY: CobblemonItem = heldItem("psychic_memory")
        val ROCK_MEMORY: CobblemonItem = heldItem("rock_memory")
        val STEEL_MEMORY: CobblemonItem = heldItem("steel_memory")
        val WATER_MEMORY: CobblemonItem = heldItem("water_memory")
        val BURN_DRIVE: CobblemonItem = heldItem("burn_drive")
        val CHILL_DRIVE: CobblemonItem = heldItem("chill_drive")
        val DOUSE_DRIVE: CobblemonItem = heldItem("douse_drive")
        val SHOCK_DRIVE: CobblemonItem = heldItem("shock_drive")
        /**
         * Sits among the held items but goes through transformationItem, so it lands in
         * TRANSFORMATION_ITEMS and not in HELD_ITEMS.
         */
        val PRISON_BOTTLE: class_1792 = transformationItem("prison_bottle")
        val BOOSTER_ENERGY: CobblemonItem = heldItem("booster_energy")
        /**
         * Built with its own settings, method_7889(16) and rarity class_1814.field_8903, and
         * passed straight to create(); no category list receives it.
         */
        val HOOPA_RING: AcademyHoopaRingItem = create(
            "hoopa_ring",
            AcademyHoopaRingItem(
                class_1792.class_1793()
                    .method_7889(16)
                    .method_7894(class_1814.field_8903)
            )
        )

        /**
         * Shared registration step for every new item: it builds the id, registers the item and
         * records it in all, then returns the same instance with its concrete type T, so callers
         * can chain .also to file it in a category list.
         */
        private fun <T : class_1792> create(name: String, item: T): T {
            // The namespace is fixed to cobblemon and the path is the given name, so
            // create("tera_orb", ...) yields the id with namespace cobblemon and path tera_orb.
            val id = class_2960.method_60655("cobblemon", name)
            // Registration into class_7923.field_41178 happens as a side effect of construction,
            // which is why Catalog must be built only once; the guard in init() keeps this object
            // from doing it twice.
            class_2378.method_10230(class_7923.field_41178, id, item)
            // If the same name reached create twice, this map write would replace the value while
            // keeping the key's first position.
            all[id] = item
            return item
        }

        /**
         * Records an item that already exists instead of creating one: it adds the item to all and
         * LEGENDARY_ITEMS and returns it unchanged via also.
         */
        private fun stockLegendary(item: class_1792): class_1792 = item.also {
            // The key is read back from the same registry with method_10221, so ALL_IDS carries
            // the id under which the stock item is already registered, not one built from the
            // cobblemon namespace here.
            all[class_7923.field_41178.method_10221(it)] = it
            LEGENDARY_ITEMS.add(it)
        }

        /**
         * Each call creates a new CobblemonItem with default class_1793 settings and appends it to
         * HELD_ITEMS after create() has registered it.
         */
        private fun heldItem(name: String): CobblemonItem =
            create(name, CobblemonItem(class_1792.class_1793())).also { HELD_ITEMS.add(it) }

        /**
         * The path is the lowercased type name followed by _tera_shard, so a type whose name is
         * Bug gives bug_tera_shard; the shard keeps the TeraType for its own use.
         */
        private fun teraShard(type: TeraType): TeraShardItem =
            create("${type.name.lowercase()}_tera_shard", TeraShardItem(type)).also { TERA_SHARDS.add(it) }

        /**
         * The path serves both as the registry path and as the remap key, while the species and
         * aspect strings are handed to MegaStoneItem. Example: megaStone("charizarditex",
         * "charizard", "mega_evolution=mega_x") registers cobblemon:charizarditex, remaps that
         * item under charizarditex and appends it to MEGASTONES.
         */
        private fun megaStone(
            path: String,
            evolvablePokemon: String,
            aspect: String,
        ): MegaStoneItem = create(path, MegaStoneItem(evolvablePokemon, aspect)).also {
            // Runs after create(), so the item passed to the held-item manager is already
            // registered, with the same path string used as its remap key.
            CobblemonHeldItemManager.registerRemap(it, path)
            MEGASTONES.add(it)
        }

        /**
         * All masks are created with MaskItem() and no arguments; they differ only by registry
         * name.
         */
        private fun maskItem(name: String): MaskItem = create(name, MaskItem()).also {
            // An exact string match on the name picks the one mask that also counts as legendary;
            // a renamed teal mask would silently leave LEGENDARY_ITEMS.
            if (name == "teal_mask") LEGENDARY_ITEMS.add(it)
        }

        /**
         * Builds a plain class_1792, not a subclass, with settings method_7889(1) and
         * class_1814.field_8903, then files it in TRANSFORMATION_ITEMS through a method reference.
         */
        private fun transformationItem(name: String): class_1792 = create(
            name,
            class_1792(class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8903)),
        ).also(TRANSFORMATION_ITEMS::add)

        /**
         * The durability value goes unchanged into the LegendaryItem constructor; the item is then
         * appended to LEGENDARY_ITEMS in call order.
         */
        private fun legendaryItem(name: String, durability: Int): LegendaryItem =
            create(name, LegendaryItem(durability)).also { LEGENDARY_ITEMS.add(it) }

        /**
         * Each coin is a CoinItem built without arguments; only the registry name tells bronze,
         * silver and gold apart here.
         */
        private fun coinItem(name: String): CoinItem =
            create(name, CoinItem()).also(COIN_ITEMS::add)

        /**
         * Passes size and rarity unchanged into AcademyPokeBagItem and appends the result to
         * POKE_BAGS, so list order follows the four calls above.
         */
        private fun pokeBag(path: String, size: Int, rarity: class_1814): AcademyPokeBagItem =
            create(path, AcademyPokeBagItem(size, rarity)).also(POKE_BAGS::add)

    }
}
