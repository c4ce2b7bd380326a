/*
 * The Tera Orb key item, one per stack; worn as a trinket it counts as Cobblemon's tera_orb
 * (AcademyTrinketBags).
 */
package com.dorsalio.deltaclient.academy.items

import net.minecraft.class_1792

class TeraOrbItem : class_1792(class_1792.class_1793().method_7889(1))
