/*
 * Draws stands tagged as PokeGames corpses as a player body lying on its back, using the skin of
 * the profile stored on the head item. Each stand's profile and skin supplier are cached in a
 * WeakHashMap, and the entry is rebuilt when the profile changes. The wide and slim models are
 * each built once, lazily, and chosen by the texture's model type. isCorpse is the shared test
 * that decides whether a stand counts as a corpse.
 */
package com.dorsalio.deltaclient.gui.pokegames

import java.util.WeakHashMap
import java.util.function.Supplier
import kotlin.jvm.JvmStatic
import net.minecraft.class_1297
import net.minecraft.class_1304
import net.minecraft.class_1531
import net.minecraft.class_1802
import net.minecraft.class_1921
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_4608
import net.minecraft.class_5602
import net.minecraft.class_591
import net.minecraft.class_7833
import net.minecraft.class_8685
import net.minecraft.class_9296
import net.minecraft.class_9334

class PokeGamesCorpseRenderer {
    private data class Appearance(val profile: class_9296, val skin: Supplier<class_8685>)

    /**
     * Weak keys let a stand be garbage-collected without this cache keeping it alive.
     */
    private val appearances = WeakHashMap<class_1531, Appearance>()
    private val wideModel by lazy { createModel(slim = false) }
    private val slimModel by lazy { createModel(slim = true) }

    fun render(stand: class_1531, yaw: Float, poses: class_4587, buffers: class_4597, light: Int) {
        val profile = stand.method_6118(class_1304.field_6169).method_57824(class_9334.field_49617) ?: return
        // A cached entry is reused only if its profile equals the current one; otherwise a new
        // skin lookup replaces it.
        val appearance = appearances[stand].takeIf { it?.profile == profile } ?: run {
            Appearance(profile, class_310.method_1551().method_1582().method_52858(profile.comp_2413())).also {
                appearances[stand] = it
            }
        }
        // The supplier is read each frame, so whatever texture it returns now is the one drawn.
        val texture = appearance.skin.get()
        val model = if (texture.comp_1629() == class_8685.class_7920.field_41122) slimModel else wideModel

        // Paired with method_22909 in finally, so the pose stack is restored even if drawing
        // throws.
        poses.method_22903()
        try {
            // Lay the body flat on its back, turned to the stand's yaw
            poses.method_22904(0.0, 0.28, 0.0)
            // For example, yaw 30 gives a 150 degree turn.
            poses.method_22907(class_7833.field_40716.rotationDegrees(180f - yaw))
            poses.method_22907(class_7833.field_40714.rotationDegrees(90f))
            poses.method_22905(-1f, -1f, 1f)
            // This offset comes after the flip and rotations, so it moves the body within that
            // transformed frame.
            poses.method_22904(0.0, -0.5, 0.0)
            model.method_60879(
                poses,
                buffers.getBuffer(class_1921.method_23578(texture.comp_1626())),
                light,
                class_4608.field_21444
            )
        } finally {
            poses.method_22909()
        }
    }

    /**
     * Spreads the four limb parts slightly through field_3674 (plus or minus 0.1 and 0.035), then
     * copies each pose onto its paired part. The copies must run after the angles are set, or the
     * paired parts would keep the old pose.
     */
    private fun createModel(slim: Boolean): class_591<class_1531> {
        val model = class_591<class_1531>(class_310.method_1551().method_31974().method_32072(if (slim) class_5602.field_27581 else class_5602.field_27577), slim)
        model.field_3448 = false
        model.method_2805(true)
        model.field_27433.field_3674 = -0.1f
        model.field_3401.field_3674 = 0.1f
        model.field_3397.field_3674 = -0.035f
        model.field_3392.field_3674 = 0.035f
        model.field_3482.method_17138(model.field_3397)
        model.field_3479.method_17138(model.field_3392)
        model.field_3484.method_17138(model.field_27433)
        model.field_3486.method_17138(model.field_3401)
        return model
    }

    companion object {
        private const val CORPSE_TAG = "PokeGamesCorpse"

        @JvmStatic
        fun isCorpse(entity: class_1297?): Boolean {
            // A null entity or one of another type is never a corpse.
            val stand = entity as? class_1531 ?: return false
            val head = stand.method_6118(class_1304.field_6169)
            if (!head.method_31574(class_1802.field_8575)) return false
            val data = head.method_57824(class_9334.field_49628)?.method_57463()
            // The stand needs all three: the head item type, a true PokeGamesCorpse flag and a
            // profile component.
            return data?.method_10577("PokeGamesCorpse") == true && head.method_57824(class_9334.field_49617) != null
        }
    }
}
