/*
 * Generated accessors expose the storage widget's private box-slot list, party-slot list and
 * release button. Remapping is off because these are Cobblemon field names, not Minecraft-mapped
 * ones.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.client.gui.pc.BoxStorageSlot;
import com.cobblemon.mod.common.client.gui.pc.PartyStorageSlot;
import com.cobblemon.mod.common.client.gui.pc.ReleaseButton;
import com.cobblemon.mod.common.client.gui.pc.StorageWidget;

import java.util.ArrayList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(StorageWidget.class)
public interface StorageWidgetAccessor {
    @Accessor(value = "boxSlots", remap = false)
    ArrayList<BoxStorageSlot> getBoxSlots();

    @Accessor(value = "partySlots", remap = false)
    ArrayList<PartyStorageSlot> getPartySlots();

    @Accessor(value = "releaseButton", remap = false)
    ReleaseButton getReleaseButton();
}
