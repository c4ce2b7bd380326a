/*
 * Rewrites the second argument (index 1) of the SetNicknamePacket built in updateNickname, so the
 * packet's boolean comes from PcSummaryShortcut instead of the value the widget passed.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.gui.summary.widgets.NicknameEntryWidget;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.dorsalio.deltaclient.gui.pc.PcSummaryShortcut;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(NicknameEntryWidget.class)
public abstract class NicknameEntryWidgetMixin {
    @Shadow(remap = false)
    public Pokemon pokemon;

    @ModifyArg(
            method = "updateNickname(Ljava/lang/String;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/cobblemon/mod/common/net/messages/server/pokemon/update/SetNicknamePacket;<init>(Ljava/util/UUID;ZLjava/lang/String;)V"
            ),
            index = 1,
            remap = false
    )
    private boolean deltaclient$dynamicIsParty(boolean isParty) {
        // The incoming isParty is discarded; the result depends only on what isInClientParty
        // reports for the shadowed pokemon.
        return PcSummaryShortcut.isInClientParty(this.pokemon);
    }
}
