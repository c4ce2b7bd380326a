/*
 * Builds the title and menu for a double gem chest from the block it was opened on and the already
 * combined container.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.menu.RubyChestDoubleMenu

import net.minecraft.class_1258
import net.minecraft.class_1657
import net.minecraft.class_1661
import net.minecraft.class_1703
import net.minecraft.class_2561
import net.minecraft.class_3908

/** The menu provider for a combined (double) gem chest, created by the chest's menu provider combiner. */
internal class GemChestDoubleMenuProvider(
	private val block: GemChestBlock,
	private val container: class_1258
) : class_3908 {
	/**
	 * The variant's translation key with "_double" appended, so a key k becomes k_double.
	 */
	override fun method_5476(): class_2561 = class_2561.method_43471(block.variant.translationKey + "_double")

	/**
	 * block is used only for the title; the menu always wraps the combined container given at
	 * construction.
	 */
	override fun createMenu(id: Int, inventory: class_1661, player: class_1657): class_1703 =
		RubyChestDoubleMenu(id, inventory, container)
}
