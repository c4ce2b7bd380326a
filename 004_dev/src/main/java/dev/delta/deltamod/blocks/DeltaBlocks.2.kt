/*
 * Keeps one shared reference for each block instance in the mod. It also keeps two wood-type
 * values and two grower values. All of them are lateinit properties on a singleton, so other code
 * can read them by name. Each property starts unassigned and has a private setter, so only code
 * inside DeltaBlocks can assign it, and every other caller can only read. Reading a property
 * before it has been assigned throws UninitializedPropertyAccessException, so every reader depends
 * on the assignments having already run. Each field is declared with its concrete class rather
 * than a shared base type, so callers can use that class's own members without a cast.
 */
package dev.delta.deltamod.blocks

import net.minecraft.class_4719
import net.minecraft.class_8813

/**
 * Because this is a Kotlin object, the JVM creates its single instance once per class loader,
 * during class initialization on first access. Every reader therefore sees the same set of
 * property slots.
 */
object DeltaBlocks {
    /**
     * lateinit only accepts non-null, non-primitive types, which is why every property here has a
     * class type and none is nullable. Code outside this object cannot call
     * ::BOULDER_BLOCK.isInitialized, because Kotlin allows that check only where the property is
     * lexically declared. Outside callers therefore cannot probe a property before reading it.
     */
    lateinit var BOULDER_BLOCK: SimpleDeltaBlock
        private set
    lateinit var BOULDER_BLOCK_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var BOULDER_BLOCK_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var BOULDER_BLOCK_WALL: SimpleDeltaWallBlock
        private set
    /**
     * CABLE_WIRE and CABLE_WIRE_DOUBLE have the same declared type, so an is-check cannot tell
     * them apart. Code that must handle only one of them has to compare against the property's
     * reference.
     */
    lateinit var CABLE_WIRE: SimpleDeltaLogBlock
        private set
    lateinit var CABLE_WIRE_DOUBLE: SimpleDeltaLogBlock
        private set
    lateinit var DARK_STONE: SimpleDeltaBlock
        private set
    lateinit var DARK_STONE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var DARK_STONE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var DARK_STONE_WALL: SimpleDeltaWallBlock
        private set
    lateinit var LUMINESCENT_BLOCK: SimpleDeltaBlock
        private set
    lateinit var ULTRA_PLANT: SimpleDeltaBlock
        private set
    /**
     * ELEVATOR and the portal-related properties below each have a type of their own. For these, a
     * type test alone picks out exactly one property.
     */
    lateinit var ELEVATOR: ElevatorBlock
        private set
    lateinit var AIR_LOCK_DOOR: AirLockDoorBlock
        private set
    /**
     * This property has the same type as AIR_LOCK_DOOR, so an is AirLockDoorBlock check matches
     * both. Separating them takes a reference comparison.
     */
    lateinit var GRAY_AIR_LOCK_DOOR: AirLockDoorBlock
        private set
    lateinit var ULTRA_CONDUIT_PLATFORM: UltraConduitPlatformBlock
        private set
    lateinit var ULTRA_PORTAL_FRAME: UltraPortalFrameBlock
        private set
    lateinit var ULTRA_PORTAL: UltraPortalBlock
        private set
    /**
     * The three chest properties share GemChestBlock. As with the doors, only a reference
     * comparison can tell which one a given block is.
     */
    lateinit var RUBY_CHEST: GemChestBlock
        private set
    lateinit var SAPPHIRE_CHEST: GemChestBlock
        private set
    lateinit var OPAL_CHEST: GemChestBlock
        private set
    lateinit var MOVEMENT_PLATE: MovementPlateBlock
        private set
    /**
     * All four teleport pad colours share TeleportPadBlock. A when-branch on this type catches all
     * four, and picking a single colour means comparing against that colour's property.
     */
    lateinit var TELEPORT_PAD_WHITE: TeleportPadBlock
        private set
    lateinit var TELEPORT_PAD_RED: TeleportPadBlock
        private set
    lateinit var TELEPORT_PAD_BLUE: TeleportPadBlock
        private set
    lateinit var TELEPORT_PAD_GREEN: TeleportPadBlock
        private set
    /**
     * The three dungeon properties each have a distinct type. A type check alone is enough to tell
     * them apart.
     */
    lateinit var DUNGEON_CREATOR: DungeonCreatorBlock
        private set
    lateinit var DUNGEON_MARKER: DungeonMarkerBlock
        private set
    lateinit var DUNGEON_CORNER: DungeonCornerBlock
        private set
    /**
     * RELIC_SAND and RELIC_SAND_DISTURBED share RelicSandBlock, while RELIC_SAND_SINKING has its
     * own type. A type switch therefore groups the plain and disturbed forms together and sets the
     * sinking one apart.
     */
    lateinit var RELIC_SAND: RelicSandBlock
        private set
    lateinit var RELIC_SAND_SINKING: RelicSandSinkingBlock
        private set
    lateinit var RELIC_SAND_DISTURBED: RelicSandBlock
        private set
    /**
     * ICY_ROCK has the generic SimpleDeltaBlock type, which it shares with properties such as
     * DARK_STONE and PALE_OAK_PLANKS. ICY_ROCK_LARGE has its own type.
     */
    lateinit var ICY_ROCK: SimpleDeltaBlock
        private set
    lateinit var ICY_ROCK_LARGE: IcyRockLargeBlock
        private set
    /**
     * This value is held as class_4719, the same declared type later used for POPLAR_WOOD_TYPE.
     */
    lateinit var PALE_OAK_WOOD_TYPE: class_4719
        private set
    /**
     * This value is held as class_8813, the same declared type later used for POPLAR_GROWER.
     */
    lateinit var PALE_OAK_GROWER: class_8813
        private set
    /**
     * The log, wood and both stripped forms all share SimpleDeltaPillarBlock. Stripped and
     * unstripped variants can only be told apart by reference.
     */
    lateinit var PALE_OAK_LOG: SimpleDeltaPillarBlock
        private set
    lateinit var PALE_OAK_WOOD: SimpleDeltaPillarBlock
        private set
    lateinit var STRIPPED_PALE_OAK_LOG: SimpleDeltaPillarBlock
        private set
    lateinit var STRIPPED_PALE_OAK_WOOD: SimpleDeltaPillarBlock
        private set
    /**
     * Planks use the generic SimpleDeltaBlock. The stairs, slab, fence, gate, door, trapdoor,
     * plate and button that follow each have a distinct type.
     */
    lateinit var PALE_OAK_PLANKS: SimpleDeltaBlock
        private set
    lateinit var PALE_OAK_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var PALE_OAK_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var PALE_OAK_FENCE: SimpleDeltaFenceBlock
        private set
    lateinit var PALE_OAK_FENCE_GATE: SimpleDeltaFenceGateBlock
        private set
    lateinit var PALE_OAK_DOOR: SimpleDeltaDoorBlock
        private set
    lateinit var PALE_OAK_TRAPDOOR: SimpleDeltaTrapdoorBlock
        private set
    lateinit var PALE_OAK_PRESSURE_PLATE: SimpleDeltaPressurePlateBlock
        private set
    lateinit var PALE_OAK_BUTTON: SimpleDeltaButtonBlock
        private set
    /**
     * Each wood family has four sign properties with four different types: standing, wall, ceiling
     * hanging and wall hanging. A type check can separate these mounting forms, but it cannot
     * separate pale oak from poplar.
     */
    lateinit var PALE_OAK_SIGN: SimpleDeltaStandingSignBlock
        private set
    lateinit var PALE_OAK_WALL_SIGN: SimpleDeltaWallSignBlock
        private set
    lateinit var PALE_OAK_HANGING_SIGN: SimpleDeltaCeilingHangingSignBlock
        private set
    lateinit var PALE_OAK_WALL_HANGING_SIGN: SimpleDeltaWallHangingSignBlock
        private set
    /**
     * The sapling and its potted form are separate properties with separate types. Code that looks
     * up one does not get the other.
     */
    lateinit var PALE_OAK_SAPLING: SimpleDeltaSaplingBlock
        private set
    lateinit var POTTED_PALE_OAK_SAPLING: SimpleDeltaFlowerPotBlock
        private set
    /**
     * Pale oak has a single leaves property. The poplar family below has three leaves properties
     * of the same ParticleLeavesBlock type.
     */
    lateinit var PALE_OAK_LEAVES: ParticleLeavesBlock
        private set
    /**
     * The poplar group repeats the pale-oak group field for field, from the wood type through the
     * potted sapling, with the same declared types in the same order. Code written against one
     * family's field types also fits the other.
     */
    lateinit var POPLAR_WOOD_TYPE: class_4719
        private set
    lateinit var POPLAR_GROWER: class_8813
        private set
    lateinit var POPLAR_LOG: SimpleDeltaPillarBlock
        private set
    lateinit var POPLAR_WOOD: SimpleDeltaPillarBlock
        private set
    lateinit var STRIPPED_POPLAR_LOG: SimpleDeltaPillarBlock
        private set
    lateinit var STRIPPED_POPLAR_WOOD: SimpleDeltaPillarBlock
        private set
    lateinit var POPLAR_PLANKS: SimpleDeltaBlock
        private set
    lateinit var POPLAR_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var POPLAR_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var POPLAR_FENCE: SimpleDeltaFenceBlock
        private set
    lateinit var POPLAR_FENCE_GATE: SimpleDeltaFenceGateBlock
        private set
    lateinit var POPLAR_DOOR: SimpleDeltaDoorBlock
        private set
    lateinit var POPLAR_TRAPDOOR: SimpleDeltaTrapdoorBlock
        private set
    lateinit var POPLAR_PRESSURE_PLATE: SimpleDeltaPressurePlateBlock
        private set
    lateinit var POPLAR_BUTTON: SimpleDeltaButtonBlock
        private set
    lateinit var POPLAR_SIGN: SimpleDeltaStandingSignBlock
        private set
    lateinit var POPLAR_WALL_SIGN: SimpleDeltaWallSignBlock
        private set
    lateinit var POPLAR_HANGING_SIGN: SimpleDeltaCeilingHangingSignBlock
        private set
    lateinit var POPLAR_WALL_HANGING_SIGN: SimpleDeltaWallHangingSignBlock
        private set
    lateinit var POPLAR_SAPLING: SimpleDeltaSaplingBlock
        private set
    lateinit var POTTED_POPLAR_SAPLING: SimpleDeltaFlowerPotBlock
        private set
    /**
     * Red, orange and yellow leaves share ParticleLeavesBlock. A type check matches all three, and
     * so does the pale oak leaves property.
     */
    lateinit var RED_POPLAR_LEAVES: ParticleLeavesBlock
        private set
    lateinit var ORANGE_POPLAR_LEAVES: ParticleLeavesBlock
        private set
    lateinit var YELLOW_POPLAR_LEAVES: ParticleLeavesBlock
        private set
    /**
     * Resin block, bricks and chiseled bricks use the generic block type, and the brick stairs,
     * slab and wall reuse the shared stair, slab and wall types. RESIN_CLUMP is the only resin
     * property with a type of its own.
     */
    lateinit var RESIN_BLOCK: SimpleDeltaBlock
        private set
    lateinit var RESIN_BRICKS: SimpleDeltaBlock
        private set
    lateinit var RESIN_BRICK_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var RESIN_BRICK_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var RESIN_BRICK_WALL: SimpleDeltaWallBlock
        private set
    lateinit var CHISELED_RESIN_BRICKS: SimpleDeltaBlock
        private set
    lateinit var RESIN_CLUMP: ResinClumpBlock
        private set
    /**
     * The four unwaxed copper bars use WeatheringCopperBarsBlock, while the four waxed ones below
     * use SimpleDeltaBarsBlock. A type check can split waxed from unwaxed, but not the stage
     * within either set.
     */
    lateinit var COPPER_BARS: WeatheringCopperBarsBlock
        private set
    lateinit var EXPOSED_COPPER_BARS: WeatheringCopperBarsBlock
        private set
    lateinit var WEATHERED_COPPER_BARS: WeatheringCopperBarsBlock
        private set
    lateinit var OXIDIZED_COPPER_BARS: WeatheringCopperBarsBlock
        private set
    /**
     * The waxed bars follow the same stage order as the unwaxed ones above: plain, exposed,
     * weathered, oxidized.
     */
    lateinit var WAXED_COPPER_BARS: SimpleDeltaBarsBlock
        private set
    lateinit var WAXED_EXPOSED_COPPER_BARS: SimpleDeltaBarsBlock
        private set
    lateinit var WAXED_WEATHERED_COPPER_BARS: SimpleDeltaBarsBlock
        private set
    lateinit var WAXED_OXIDIZED_COPPER_BARS: SimpleDeltaBarsBlock
        private set
    /**
     * The copper chains repeat the bars pattern. Four unwaxed chains have the weathering type, and
     * four waxed chains have SimpleDeltaChainBlock, in the same stage order.
     */
    lateinit var COPPER_CHAIN: WeatheringCopperChainBlock
        private set
    lateinit var EXPOSED_COPPER_CHAIN: WeatheringCopperChainBlock
        private set
    lateinit var WEATHERED_COPPER_CHAIN: WeatheringCopperChainBlock
        private set
    lateinit var OXIDIZED_COPPER_CHAIN: WeatheringCopperChainBlock
        private set
    lateinit var WAXED_COPPER_CHAIN: SimpleDeltaChainBlock
        private set
    lateinit var WAXED_EXPOSED_COPPER_CHAIN: SimpleDeltaChainBlock
        private set
    lateinit var WAXED_WEATHERED_COPPER_CHAIN: SimpleDeltaChainBlock
        private set
    lateinit var WAXED_OXIDIZED_COPPER_CHAIN: SimpleDeltaChainBlock
        private set
    /**
     * The copper lanterns repeat the same pattern. Unwaxed lanterns have the weathering type, and
     * waxed ones, starting at WAXED_COPPER_LANTERN, have SimpleDeltaLanternBlock.
     */
    lateinit var COPPER_LANTERN: WeatheringCopperLanternBlock
        private set
    lateinit var EXPOSED_COPPER_LANTERN: WeatheringCopperLanternBlock
        private set
    lateinit var WEATHERED_COPPER_LANTERN: WeatheringCopperLanternBlock
        private set
    lateinit var OXIDIZED_COPPER_LANTERN: WeatheringCopperLanternBlock
        private set
    lateinit var WAXED_COPPER_LANTERN: SimpleDeltaLanternBlock
        private set
    lateinit var WAXED_EXPOSED_COPPER_LANTERN: SimpleDeltaLanternBlock
        private set
    lateinit var WAXED_WEATHERED_COPPER_LANTERN: SimpleDeltaLanternBlock
        private set
    lateinit var WAXED_OXIDIZED_COPPER_LANTERN: SimpleDeltaLanternBlock
        private set
    /**
     * The standing torch and the wall torch are separate properties with different types. Code
     * handling copper torches has to cover both.
     */
    lateinit var COPPER_TORCH: SimpleDeltaTorchBlock
        private set
    lateinit var COPPER_WALL_TORCH: SimpleDeltaWallTorchBlock
        private set
    /**
     * Each of the sixteen colours has four fields, always in the order wool slab, wool stairs,
     * concrete slab, concrete stairs, giving sixty-four fields in total. They use the same
     * SimpleDeltaSlabBlock and SimpleDeltaStairBlock types as the stone, wood and resin slabs and
     * stairs above, so a type check cannot isolate these coloured ones.
     */
    lateinit var WHITE_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var WHITE_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var WHITE_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var WHITE_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var ORANGE_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var ORANGE_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var ORANGE_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var ORANGE_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var MAGENTA_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var MAGENTA_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var MAGENTA_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var MAGENTA_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var LIGHT_BLUE_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var LIGHT_BLUE_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var LIGHT_BLUE_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var LIGHT_BLUE_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var YELLOW_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var YELLOW_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var YELLOW_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var YELLOW_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var LIME_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var LIME_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var LIME_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var LIME_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var PINK_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var PINK_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var PINK_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var PINK_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var GRAY_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var GRAY_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var GRAY_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var GRAY_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var LIGHT_GRAY_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var LIGHT_GRAY_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var LIGHT_GRAY_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var LIGHT_GRAY_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var CYAN_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var CYAN_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var CYAN_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var CYAN_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var PURPLE_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var PURPLE_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var PURPLE_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var PURPLE_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var BLUE_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var BLUE_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var BLUE_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var BLUE_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var BROWN_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var BROWN_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var BROWN_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var BROWN_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var GREEN_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var GREEN_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var GREEN_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var GREEN_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var RED_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var RED_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var RED_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var RED_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var BLACK_WOOL_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var BLACK_WOOL_STAIRS: SimpleDeltaStairBlock
        private set
    lateinit var BLACK_CONCRETE_SLAB: SimpleDeltaSlabBlock
        private set
    lateinit var BLACK_CONCRETE_STAIRS: SimpleDeltaStairBlock
        private set
    /**
     * BUSH and FIREFLY_BUSH have distinct types, as do the seed and vilelet properties that
     * follow.
     */
    lateinit var BUSH: SpreadingBushBlock
        private set
    lateinit var FIREFLY_BUSH: FireflyBushBlock
        private set
    lateinit var POISONOUS_SEED: PoisonousSeedCropBlock
        private set
    lateinit var VILELET: VileletBlock
        private set
    lateinit var CACTUS_FLOWER: CactusFlowerBlock
        private set
    /**
     * Short and tall dry grass share DryGrassBlock. Telling them apart takes a reference
     * comparison.
     */
    lateinit var SHORT_DRY_GRASS: DryGrassBlock
        private set
    lateinit var TALL_DRY_GRASS: DryGrassBlock
        private set
    lateinit var WILDFLOWERS: WildflowersBlock
        private set
    lateinit var LEAF_LITTER: LeafLitterBlock
        private set
    /**
     * RED_SHRUB is the only property typed SimpleDeltaPlantBlock.
     */
    lateinit var RED_SHRUB: SimpleDeltaPlantBlock
        private set
    /**
     * The three pale moss properties each have a separate type: block, carpet and hanging moss.
     */
    lateinit var PALE_MOSS_BLOCK: PaleMossBlock
        private set
    lateinit var PALE_MOSS_CARPET: MossyCarpetBlock
        private set
    lateinit var PALE_HANGING_MOSS: HangingMossBlock
        private set
    /**
     * SHELF_MUSHROOM has its own ShelfMushroomBlock type, separate from the ShelfBlock type shared
     * by the wooden shelves that follow.
     */
    lateinit var SHELF_MUSHROOM: ShelfMushroomBlock
        private set
    /**
     * All thirteen shelves share ShelfBlock and are listed alphabetically by wood name, from
     * acacia through warped.
     */
    lateinit var ACACIA_SHELF: ShelfBlock
        private set
    lateinit var BAMBOO_SHELF: ShelfBlock
        private set
    lateinit var BIRCH_SHELF: ShelfBlock
        private set
    lateinit var CHERRY_SHELF: ShelfBlock
        private set
    lateinit var CRIMSON_SHELF: ShelfBlock
        private set
    lateinit var DARK_OAK_SHELF: ShelfBlock
        private set
    lateinit var JUNGLE_SHELF: ShelfBlock
        private set
    lateinit var MANGROVE_SHELF: ShelfBlock
        private set
    lateinit var OAK_SHELF: ShelfBlock
        private set
    /**
     * This pale oak property sits here with the other shelves, away from the pale-oak group above,
     * so a search of that group does not find it.
     */
    lateinit var PALE_OAK_SHELF: ShelfBlock
        private set
    /**
     * Like PALE_OAK_SHELF, the poplar shelf sits in this alphabetical list rather than next to the
     * other poplar properties.
     */
    lateinit var POPLAR_SHELF: ShelfBlock
        private set
    lateinit var SPRUCE_SHELF: ShelfBlock
        private set
    /**
     * Kotlin applies neither lateinit nor a private setter by default. A property added after this
     * one only follows the pattern above if both are declared explicitly.
     */
    lateinit var WARPED_SHELF: ShelfBlock
        private set
}
