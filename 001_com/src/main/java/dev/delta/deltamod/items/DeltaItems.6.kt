/*
 * Builds one item object for each block taken from DeltaBlocks and keeps each item in a read-only
 * property of a singleton, so other code gets a fixed instance by name. Every property is filled
 * when the object is first touched, in the order written. Each one reads a DeltaBlocks property
 * while doing so, so DeltaBlocks must be able to initialize during that first access. Three
 * wrapper types are used: most entries wrap a single block, the torch wraps two blocks, and the
 * cushions use their own item type.
 */
package dev.delta.deltamod.items

/**
 * As a Kotlin object, this has a single instance whose properties are set up once, on first
 * access, not at program start. On the JVM, an exception thrown by any constructor below aborts
 * that setup, and later accesses to the object then fail as well instead of retrying.
 */
object DeltaItems {
	/**
	 * Each property is created exactly once and returns the same instance on every read. The
	 * declared type matches the constructor call, so callers see the concrete wrapper type rather
	 * than a supertype.
	 */
	val WEATHERED_COPPER_LANTERN: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.WEATHERED_COPPER_LANTERN)
	val OXIDIZED_COPPER_LANTERN: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.OXIDIZED_COPPER_LANTERN)
	/**
	 * Waxed variants are separate properties, each bound to its own DeltaBlocks entry, so every
	 * waxed and unwaxed stage gets a distinct item instance and none of them share one.
	 */
	val WAXED_COPPER_LANTERN: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.WAXED_COPPER_LANTERN)
	val WAXED_EXPOSED_COPPER_LANTERN: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.WAXED_EXPOSED_COPPER_LANTERN)
	val WAXED_WEATHERED_COPPER_LANTERN: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.WAXED_WEATHERED_COPPER_LANTERN)
	val WAXED_OXIDIZED_COPPER_LANTERN: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.WAXED_OXIDIZED_COPPER_LANTERN)
	/**
	 * This is the only entry built from two blocks. The argument order follows the type's name,
	 * with the standing block first and the wall block second. The constructor takes them by
	 * position, so swapping them would pair each block with the wrong role.
	 */
	val COPPER_TORCH: SimpleDeltaStandingAndWallBlockItem = SimpleDeltaStandingAndWallBlockItem(DeltaBlocks.COPPER_TORCH, DeltaBlocks.COPPER_WALL_TORCH)
	/**
	 * Dyed entries come in groups of four per color: wool slab, wool stairs, concrete slab,
	 * concrete stairs. The colors run in the same sequence as the cushion list further down.
	 * Adding a color as a full group of four, in this order, keeps the groups aligned and easy to
	 * scan.
	 */
	val WHITE_WOOL_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.WHITE_WOOL_SLAB)
	val WHITE_WOOL_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.WHITE_WOOL_STAIRS)
	val WHITE_CONCRETE_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.WHITE_CONCRETE_SLAB)
	val WHITE_CONCRETE_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.WHITE_CONCRETE_STAIRS)
	val ORANGE_WOOL_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.ORANGE_WOOL_SLAB)
	val ORANGE_WOOL_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.ORANGE_WOOL_STAIRS)
	val ORANGE_CONCRETE_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.ORANGE_CONCRETE_SLAB)
	val ORANGE_CONCRETE_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.ORANGE_CONCRETE_STAIRS)
	val MAGENTA_WOOL_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.MAGENTA_WOOL_SLAB)
	val MAGENTA_WOOL_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.MAGENTA_WOOL_STAIRS)
	val MAGENTA_CONCRETE_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.MAGENTA_CONCRETE_SLAB)
	val MAGENTA_CONCRETE_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.MAGENTA_CONCRETE_STAIRS)
	val LIGHT_BLUE_WOOL_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.LIGHT_BLUE_WOOL_SLAB)
	val LIGHT_BLUE_WOOL_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.LIGHT_BLUE_WOOL_STAIRS)
	val LIGHT_BLUE_CONCRETE_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.LIGHT_BLUE_CONCRETE_SLAB)
	val LIGHT_BLUE_CONCRETE_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.LIGHT_BLUE_CONCRETE_STAIRS)
	val YELLOW_WOOL_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.YELLOW_WOOL_SLAB)
	val YELLOW_WOOL_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.YELLOW_WOOL_STAIRS)
	val YELLOW_CONCRETE_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.YELLOW_CONCRETE_SLAB)
	val YELLOW_CONCRETE_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.YELLOW_CONCRETE_STAIRS)
	val LIME_WOOL_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.LIME_WOOL_SLAB)
	val LIME_WOOL_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.LIME_WOOL_STAIRS)
	val LIME_CONCRETE_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.LIME_CONCRETE_SLAB)
	val LIME_CONCRETE_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.LIME_CONCRETE_STAIRS)
	val PINK_WOOL_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.PINK_WOOL_SLAB)
	val PINK_WOOL_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.PINK_WOOL_STAIRS)
	val PINK_CONCRETE_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.PINK_CONCRETE_SLAB)
	val PINK_CONCRETE_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.PINK_CONCRETE_STAIRS)
	val GRAY_WOOL_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.GRAY_WOOL_SLAB)
	val GRAY_WOOL_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.GRAY_WOOL_STAIRS)
	val GRAY_CONCRETE_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.GRAY_CONCRETE_SLAB)
	val GRAY_CONCRETE_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.GRAY_CONCRETE_STAIRS)
	val LIGHT_GRAY_WOOL_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.LIGHT_GRAY_WOOL_SLAB)
	val LIGHT_GRAY_WOOL_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.LIGHT_GRAY_WOOL_STAIRS)
	val LIGHT_GRAY_CONCRETE_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.LIGHT_GRAY_CONCRETE_SLAB)
	val LIGHT_GRAY_CONCRETE_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.LIGHT_GRAY_CONCRETE_STAIRS)
	val CYAN_WOOL_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.CYAN_WOOL_SLAB)
	val CYAN_WOOL_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.CYAN_WOOL_STAIRS)
	val CYAN_CONCRETE_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.CYAN_CONCRETE_SLAB)
	val CYAN_CONCRETE_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.CYAN_CONCRETE_STAIRS)
	val PURPLE_WOOL_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.PURPLE_WOOL_SLAB)
	val PURPLE_WOOL_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.PURPLE_WOOL_STAIRS)
	val PURPLE_CONCRETE_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.PURPLE_CONCRETE_SLAB)
	val PURPLE_CONCRETE_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.PURPLE_CONCRETE_STAIRS)
	val BLUE_WOOL_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.BLUE_WOOL_SLAB)
	val BLUE_WOOL_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.BLUE_WOOL_STAIRS)
	val BLUE_CONCRETE_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.BLUE_CONCRETE_SLAB)
	val BLUE_CONCRETE_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.BLUE_CONCRETE_STAIRS)
	val BROWN_WOOL_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.BROWN_WOOL_SLAB)
	val BROWN_WOOL_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.BROWN_WOOL_STAIRS)
	val BROWN_CONCRETE_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.BROWN_CONCRETE_SLAB)
	val BROWN_CONCRETE_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.BROWN_CONCRETE_STAIRS)
	val GREEN_WOOL_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.GREEN_WOOL_SLAB)
	val GREEN_WOOL_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.GREEN_WOOL_STAIRS)
	val GREEN_CONCRETE_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.GREEN_CONCRETE_SLAB)
	val GREEN_CONCRETE_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.GREEN_CONCRETE_STAIRS)
	val RED_WOOL_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.RED_WOOL_SLAB)
	val RED_WOOL_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.RED_WOOL_STAIRS)
	val RED_CONCRETE_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.RED_CONCRETE_SLAB)
	val RED_CONCRETE_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.RED_CONCRETE_STAIRS)
	/**
	 * Black closes the dyed groups. Properties are evaluated in declaration order, so moving a
	 * group only changes when its item is built during setup, not what any property holds.
	 */
	val BLACK_WOOL_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.BLACK_WOOL_SLAB)
	val BLACK_WOOL_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.BLACK_WOOL_STAIRS)
	val BLACK_CONCRETE_SLAB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.BLACK_CONCRETE_SLAB)
	val BLACK_CONCRETE_STAIRS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.BLACK_CONCRETE_STAIRS)
	/**
	 * Each plant entry wraps one block with the plain wrapper. Nothing in this list tells single,
	 * tall or carpet-like blocks apart, so any such difference lives in the block or the wrapper
	 * type.
	 */
	val BUSH: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.BUSH)
	val FIREFLY_BUSH: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.FIREFLY_BUSH)
	val CACTUS_FLOWER: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.CACTUS_FLOWER)
	val SHORT_DRY_GRASS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.SHORT_DRY_GRASS)
	val TALL_DRY_GRASS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.TALL_DRY_GRASS)
	val WILDFLOWERS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.WILDFLOWERS)
	val LEAF_LITTER: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.LEAF_LITTER)
	val RED_SHRUB: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.RED_SHRUB)

	/**
	 * The blank lines only group entries for the reader. The object treats all properties alike,
	 * and the grouping has no effect at runtime.
	 */
	val PALE_MOSS_BLOCK: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.PALE_MOSS_BLOCK)
	val PALE_MOSS_CARPET: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.PALE_MOSS_CARPET)
	val PALE_HANGING_MOSS: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.PALE_HANGING_MOSS)

	/**
	 * The mushroom entry sits with the wooden shelves but wraps its own DeltaBlocks entry like any
	 * other. The wood-named shelves after it run in alphabetical order.
	 */
	val SHELF_MUSHROOM: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.SHELF_MUSHROOM)
	val ACACIA_SHELF: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.ACACIA_SHELF)
	val BAMBOO_SHELF: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.BAMBOO_SHELF)
	val BIRCH_SHELF: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.BIRCH_SHELF)
	val CHERRY_SHELF: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.CHERRY_SHELF)
	val CRIMSON_SHELF: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.CRIMSON_SHELF)
	val DARK_OAK_SHELF: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.DARK_OAK_SHELF)
	val JUNGLE_SHELF: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.JUNGLE_SHELF)
	val MANGROVE_SHELF: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.MANGROVE_SHELF)
	val OAK_SHELF: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.OAK_SHELF)
	val PALE_OAK_SHELF: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.PALE_OAK_SHELF)
	/**
	 * Each shelf property reads the DeltaBlocks entry of the same name. A renamed or removed block
	 * there therefore breaks this line at compile time rather than at run time.
	 */
	val POPLAR_SHELF: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.POPLAR_SHELF)
	val SPRUCE_SHELF: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.SPRUCE_SHELF)
	val WARPED_SHELF: SimpleDeltaBlockItem = SimpleDeltaBlockItem(DeltaBlocks.WARPED_SHELF)

	/**
	 * Cushions use CushionItem instead of the plain wrapper but are built the same way: one
	 * instance per color, from the matching DeltaBlocks entry. Their colors follow the same order
	 * as the dyed groups above, white first.
	 */
	val WHITE_CUSHION: CushionItem = CushionItem(DeltaBlocks.WHITE_CUSHION)
	val ORANGE_CUSHION: CushionItem = CushionItem(DeltaBlocks.ORANGE_CUSHION)
	val MAGENTA_CUSHION: CushionItem = CushionItem(DeltaBlocks.MAGENTA_CUSHION)
	val LIGHT_BLUE_CUSHION: CushionItem = CushionItem(DeltaBlocks.LIGHT_BLUE_CUSHION)
	val YELLOW_CUSHION: CushionItem = CushionItem(DeltaBlocks.YELLOW_CUSHION)
	val LIME_CUSHION: CushionItem = CushionItem(DeltaBlocks.LIME_CUSHION)
	val PINK_CUSHION: CushionItem = CushionItem(DeltaBlocks.PINK_CUSHION)
	val GRAY_CUSHION: CushionItem = CushionItem(DeltaBlocks.GRAY_CUSHION)
	val LIGHT_GRAY_CUSHION: CushionItem = CushionItem(DeltaBlocks.LIGHT_GRAY_CUSHION)
	val CYAN_CUSHION: CushionItem = CushionItem(DeltaBlocks.CYAN_CUSHION)
	/**
	 * As the last property, this is the final constructor call made while the object sets itself
	 * up. Once it returns, every property above is ready to read, and later reads only return the
	 * stored instances.
	 */
	val PURPLE_CUSHION: CushionItem = CushionItem(DeltaBlocks.PURPLE_CUSHION)

}
