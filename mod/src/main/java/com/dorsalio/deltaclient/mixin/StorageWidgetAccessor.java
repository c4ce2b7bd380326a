/*
 * Accessor interface exposing StorageWidget's boxSlots and partySlots. Each getter returns the
 * widget's own list object, so changes made through it affect the widget.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.gui.pc.BoxStorageSlot;
import com.cobblemon.mod.common.client.gui.pc.PartyStorageSlot;
import com.cobblemon.mod.common.client.gui.pc.StorageWidget;

import java.util.ArrayList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = StorageWidget.class, remap = false)
public interface StorageWidgetAccessor {
    @Accessor("boxSlots")
    ArrayList<BoxStorageSlot> getBoxSlots();

    @Accessor("partySlots")
    ArrayList<PartyStorageSlot> getPartySlots();
}
