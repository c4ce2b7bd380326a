/*
 * Routes every custom payload the server sends into client-side state holders and screens.
 * onInitializeClient registers one global receiver per payload ID, and each receiver forwards to a
 * private handler with the same (packet, context) shape. Most handlers only pass the payload, or a
 * field of it, to a state object referenced by name. A few also check the type of the client's
 * field_1755 to decide whether to open, reuse, refresh or close a screen. Some of those open
 * screens through AdventureClientHooks.openUnlessModalActive and others through method_1507
 * directly.
 */
package com.dorsalio.deltaclient

import com.dorsalio.deltaclient.fishing.FishingClientState
import com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueChoiceScreen
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudState
import com.dorsalio.deltaclient.gui.smeargleslash.SlashClient
import com.dorsalio.deltaclient.gui.smeargleslash.SmeargleSlashScreen
import com.dorsalio.deltaclient.gui.voltorbflip.VoltorbFlipScreen
import com.dorsalio.deltaclient.network.dialogue.DialogueChoicesPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueFocusPickerPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueNpcPortraitPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueOpenPickerPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueStatePacket
import com.dorsalio.deltaclient.network.fishing.FishingRareCatchPacket
import com.dorsalio.deltaclient.network.fishing.FishingStartPacket
import com.dorsalio.deltaclient.network.fishing.FishingStopPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashOpenPacket
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipEventPacket
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipStatePacket

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

// Private handlers that receive network packets from the server and pass their contents
// on to the ranked, usage stats, dungeon, raid, fusion lab, nest, relic, horde terrain,
// dialogue, fishing, voltorb flip and smeargle slash state holders and screens.
class DeltaClient : ClientModInitializer {
    /**
     * Each lambda only forwards, so the context is handed on even to handlers that ignore it.
     * Adding a payload means adding one receiver line here and one handler below.
     */
    override fun onInitializeClient() {
        // Route each server payload to its handler.

        // Registration order has no effect on dispatch, because each receiver is keyed by its own
        // payload ID.

    }


    /**






    }



}
