/*
 * A mega stone, held one per stack: the species it mega evolves and the aspect it gives.
 */
package com.dorsalio.deltaclient.academy.items

import net.minecraft.class_1792

class MegaStoneItem(
    val evolvablePokemon: String,
    val aspect: String,
) : class_1792(class_1792.class_1793().method_7889(1))
