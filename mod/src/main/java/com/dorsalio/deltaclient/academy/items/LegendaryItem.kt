/*
 * A legendary item that wears out after durability uses, one per stack.
 */
package com.dorsalio.deltaclient.academy.items

import net.minecraft.class_1792

class LegendaryItem(durability: Int) : class_1792(class_1792.class_1793().method_7895(durability))
