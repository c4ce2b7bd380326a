/*
 * Shows a team preview as a screen holding one TeamPreviewWidget built from the shared
 * ClientBattleTeamPreview, and clears the client's current screen when serverClosed is called.
 */
package com.dorsalio.deltaclient.gui.battle.preview

import java.util.UUID
import net.minecraft.class_2561
import net.minecraft.class_437

class TeamPreviewScreen(val preview: ClientBattleTeamPreview) : class_437(
    class_2561.method_43471("deltaclient.ui.battle.team_preview.title")
) {
    val sessionId: UUID get() = preview.sessionId
    override fun method_25426() {
        super.method_25426()
        method_37063(TeamPreviewWidget(preview))
    }
    fun serverClosed() { field_22787?.method_1507(null) }
    override fun method_25422() = false
    override fun method_25421() = false
}
