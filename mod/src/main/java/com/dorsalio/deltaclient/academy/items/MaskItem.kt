/*
 * One of Ogerpon's masks, one per stack.
 */
package com.dorsalio.deltaclient.academy.items

import net.minecraft.class_1792

class MaskItem : class_1792(class_1792.class_1793().method_7889(1))
