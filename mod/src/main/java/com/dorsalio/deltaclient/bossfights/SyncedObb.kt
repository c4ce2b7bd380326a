/*
 * Pairs the box bounds with the rotation the renderer applies about their center.
 */
package com.dorsalio.deltaclient.bossfights

import net.minecraft.class_238
import org.joml.Quaternionf

data class SyncedObb(val bounds: class_238, val rotation: Quaternionf)
