/*
 * Helpers for plant blocks: spreadTarget tries neighbours in the list's order and returns the
 * first free, survivable one or null, and columnShape centres a box on 8 pixels, so size 4 spans 6
 * to 10 on X and Z.
 */
package dev.delta.deltamod.blocks

import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_265
import net.minecraft.class_2680
import net.minecraft.class_4538

/**
 * Built once as a list, and its order decides which neighbour spreadTarget picks first when passed
 * this list.
 */
val HORIZONTAL_DIRECTIONS: List<class_2350> = class_2350.class_2353.field_11062.method_29716().toList()

// First neighbouring position that is empty and where the given state can survive.
fun spreadTarget(
    level: class_4538,
    pos: class_2338,
    state: class_2680,
    directions: List<class_2350>
): class_2338? = directions
    .map { pos.method_10093(it) }
    .firstOrNull { level.method_22347(it) && state.method_26184(level, it) }

// Column shape centred in the block, with the given width in pixels.
fun columnShape(size: Double, minY: Double, maxY: Double): class_265 = class_2248.method_9541(
    8.0 - size / 2.0,
    minY,
    8.0 - size / 2.0,
    8.0 + size / 2.0,
    maxY,
    8.0 + size / 2.0
)
