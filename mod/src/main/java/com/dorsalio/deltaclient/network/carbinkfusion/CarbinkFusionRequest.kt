/*
 * Carries one fusion action with a session UUID, a revision number and an optional Pokémon UUID.
 * CODEC writes these four fields in a fixed order and reads them back in that same order, and
 * method_56479 returns ID.
 */
package com.dorsalio.deltaclient.network.carbinkfusion

import java.util.UUID

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class CarbinkFusionRequest(
    val session: UUID,
    val revision: Int,
    val action: CarbinkFusionAction,
    val pokemon: UUID? = null,
) : class_8710 {
    companion object {
        val ID: class_8710.class_9154<CarbinkFusionRequest> = class_8710.class_9154(class_2960.method_60654("deltaclient:carbink_fusion_action"))

        val CODEC: class_9139<class_2540, CarbinkFusionRequest> = class_9139.method_56437(
            { buffer, value ->
                buffer.method_10797(value.session)
                buffer.method_10804(value.revision)
                buffer.method_10817(value.action)
                buffer.writeOptionalUuid(value.pokemon)
            },
            { buffer ->
                CarbinkFusionRequest(buffer.method_10790(), buffer.method_10816(), buffer.method_10818(CarbinkFusionAction::class.java), buffer.readOptionalUuid())
            },
        )
    }

    override fun method_56479(): class_8710.class_9154<CarbinkFusionRequest> = ID
}
