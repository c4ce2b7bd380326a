/*
 * A plain coin item.
 */
package com.dorsalio.deltaclient.academy.items

import net.minecraft.class_1792

class CoinItem : class_1792(class_1792.class_1793())
