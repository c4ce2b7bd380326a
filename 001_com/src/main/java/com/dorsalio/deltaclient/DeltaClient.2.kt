package com.dorsalio.deltaclient

import com.dorsalio.deltaclient.bedrock.BedrockArmorLayer
import com.dorsalio.deltaclient.cosmetic.PlayerModelType
import com.dorsalio.deltaclient.gui.adventure.testmenu.TestMenuNet
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueChoiceScreen
import com.dorsalio.deltaclient.gui.wiki.WikiSearchState
import com.dorsalio.deltaclient.network.battle.DeltaBattleActorTeamPacket
import com.dorsalio.deltaclient.network.battle.DeltaBattleInformationPacket
import com.dorsalio.deltaclient.network.battletimer.BattleClearChoicePacket
import com.dorsalio.deltaclient.network.battletimer.BattleTimerHudPacket
import com.dorsalio.deltaclient.network.cosmetic.CosmeticManifestV3Packet
import com.dorsalio.deltaclient.network.cosmetic.CosmeticOutfitStatePacket
import com.dorsalio.deltaclient.network.currency.CurrencyBalanceUpdatePacket
import com.dorsalio.deltaclient.network.currency.CurrencyManifestPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueFocusPickerPacket
import com.dorsalio.deltaclient.network.dialogue.DialogueOpenPickerPacket
import com.dorsalio.deltaclient.network.palkia.PalkiaCutsceneCancelPacket
import com.dorsalio.deltaclient.network.palkia.PalkiaCutscenePacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutsceneCancelPacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutsceneGoPacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutscenePacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashOpenPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashResultPacket
import com.dorsalio.deltaclient.network.smeargleslash.SlashRoundPacket
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipEventPacket
import com.dorsalio.deltaclient.network.voltorbflip.VoltorbFlipStatePacket
import com.dorsalio.deltaclient.network.wiki.OpenSpeedTiersScreenPacket
import com.dorsalio.deltaclient.network.wiki.OpenWikiScreenPacket
import com.dorsalio.deltaclient.network.wiki.WikiPagePacket
import com.dorsalio.deltaclient.network.wiki.WikiRegistryPacket
import com.dorsalio.deltaclient.network.wiki.WikiSearchIndexPacket
import com.dorsalio.deltaclient.palkia.CyrusCutscene
import com.dorsalio.deltaclient.palkia.PalkiaCutscene
import com.dorsalio.deltaclient.palkia.SpaceTimeCaptureCutscene
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback
import net.fabricmc.fabric.api.resource.ResourceManagerHelper
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener
import net.minecraft.class_2960
import net.minecraft.class_3264
import net.minecraft.class_3300
import net.minecraft.class_3883
import net.minecraft.class_3887
import net.minecraft.class_8710
import net.minecraft.class_877

object DeltaClient : ClientModInitializer {

    var isDisabled: Boolean = false

    override fun onInitializeClient() {
        // Subsystems that register their own hooks are started first, before the armor layer and
        // the rest of the setup.

        // Attach the Bedrock armor layer to matching renderers while their feature list is built.
        net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback
            .EVENT
            .register { _, entityRenderer, registration, _ ->
                if (entityRenderer is net.minecraft.class_877) {
                    val slim = com.dorsalio.deltaclient.cosmetic.PlayerModelType.STEVE

                    // Adds a BedrockArmorLayer to every class_877 renderer while its feature list
                    // is built. The two unchecked generic casts only make the renderer and the
                    // layer match the signature that registration.register expects. Nothing is
                    // checked at runtime.
                    registration.register(
                        com.dorsalio.deltaclient.bedrock.BedrockArmorLayer(
                            entityRenderer as net.minecraft.class_3883<net.minecraft.class_742, net.minecraft.class_591<net.minecraft.class_742>>,
                            slim,
                        ) as net.minecraft.class_3887<net.minecraft.class_742, net.minecraft.class_591<net.minecraft.class_742>>,
                    )
                }
            }

        // A lookup request passes its message and returnTo on to WikiClientHooks.openLookup. Speed
        // tiers take only returnTo.
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.wiki.OpenWikiScreenPacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.gui.wiki.WikiClientHooks.openLookup(payload.message, payload.returnTo)
        }
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.wiki.OpenSpeedTiersScreenPacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.gui.wiki.WikiClientHooks.openSpeedTiers(payload.returnTo)
        }

        // A wiki page payload goes to the same openLookup as a lookup request, but with its html
        // and open set to true.
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.wiki.WikiPagePacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.gui.wiki.WikiClientHooks.openLookup(payload.html, open = true)
        }

        // The registry mirror is replaced from the payload's entry list. The search index is
        // opened through WikiSearchState.
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.wiki.WikiRegistryPacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.gui.wiki.WikiRegistryMirror.install(payload.entries)
        }
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.wiki.WikiSearchIndexPacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.gui.wiki.WikiSearchState.openIndex(payload.entries)
        }

        // Opening the picker only records a pending request and the payload's focusChoiceId on
        // DialogueChoiceScreen. No screen is opened in this receiver.
        com.dorsalio.deltaclient.gui.adventure.testmenu.TestMenuNet.receiver(com.dorsalio.deltaclient.network.dialogue.DialogueOpenPickerPacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.gui.dialoguehud.DialogueChoiceScreen.pendingOpen = true
            com.dorsalio.deltaclient.gui.dialoguehud.DialogueChoiceScreen.pendingFocusChoiceId = payload.focusChoiceId()
        }
        // A CLOSE action sets pendingDismiss. Any other action stores the choice id in
        // pendingFocus.
        com.dorsalio.deltaclient.gui.adventure.testmenu.TestMenuNet.receiver(com.dorsalio.deltaclient.network.dialogue.DialogueFocusPickerPacket.ID) { payload, _ ->
            if (payload.action() == com.dorsalio.deltaclient.network.dialogue.DialogueFocusPickerPacket.Action.CLOSE) {
                com.dorsalio.deltaclient.gui.dialoguehud.DialogueChoiceScreen.pendingDismiss = true
            } else {
                com.dorsalio.deltaclient.gui.dialoguehud.DialogueChoiceScreen.pendingFocus = payload.choiceId()
            }
        }

        // Voltorb Flip and Smeargle slash packets are passed whole to their client hooks.
        ClientPlayNetworking.registerGlobalReceiver(VoltorbFlipStatePacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.gui.voltorbflip.VoltorbFlipClientHooks.onState(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(VoltorbFlipEventPacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.gui.voltorbflip.VoltorbFlipClientHooks.onEvent(payload)
        }

        ClientPlayNetworking.registerGlobalReceiver(SlashOpenPacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.gui.smeargleslash.SmeargleSlashClientHooks.onOpen(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(SlashRoundPacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.gui.smeargleslash.SmeargleSlashClientHooks.onRound(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(SlashResultPacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.gui.smeargleslash.SmeargleSlashClientHooks.onResult(payload)
        }

        // Currency manifest and balance updates feed CurrencyClientState directly.
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.currency.CurrencyManifestPacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.currency.CurrencyClientState.receiveManifest(payload)
        }
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.currency.CurrencyBalanceUpdatePacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.currency.CurrencyClientState.receiveUpdate(payload)
        }

        // The same raw-id wrapping is used for the actor team and battle information packets. Each
        // result reaches BattleGUI through the executor.
        ClientPlayNetworking.registerGlobalReceiver(class_8710.class_9154<DeltaBattleActorTeamPacket>(DeltaBattleActorTeamPacket.ID)) { payload, ctx ->
            ctx.client().execute { com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI.onActorTeam(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(class_8710.class_9154<DeltaBattleInformationPacket>(DeltaBattleInformationPacket.ID)) { payload, ctx ->
            ctx.client().execute { com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI.onBattleInformation(payload) }
        }
        // One timer packet updates both the turn timer HUD and the realtime timer HUD.
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.battletimer.BattleTimerHudPacket.ID) { payload, _ ->
            com.dorsalio.deltaclient.gui.battle.BattleTurnTimerHud.onPacket(payload)
            com.dorsalio.deltaclient.gui.battle.RealtimeBattleTimerHud.onPacket(payload)
        }
        // A clear-choice packet only resets the health bar overlay's turn state.
        ClientPlayNetworking.registerGlobalReceiver(com.dorsalio.deltaclient.network.battletimer.BattleClearChoicePacket.ID) { _, _ ->
            com.dorsalio.deltaclient.gui.battle.BattleHealthBarsOverlay.resetTurn()
        }

        // Cutscene start and finish are forwarded to TtsBridge with the cutscene's argument.
        com.dorsalio.deltaclient.palkia.CyrusCutscene.setOnCutsceneStarted { p -> com.dorsalio.deltaclient.util.TtsBridge.onCutsceneStarted(p) }
        com.dorsalio.deltaclient.palkia.CyrusCutscene.setOnCutsceneFinished { p ->
            com.dorsalio.deltaclient.util.TtsBridge.onCutsceneFinished(p)
        }

        // Palkia, Darkrai and Spear Pillar cutscenes each start from their own packet on the
        // client thread. The two Spear Pillar versions go to separate cutscene objects.
        ClientPlayNetworking.registerGlobalReceiver(PalkiaCutscenePacket.ID) { payload, ctx ->
            ctx.client().execute { com.dorsalio.deltaclient.palkia.PalkiaCutscene.onStart(payload) }
        }

        ClientPlayNetworking.registerGlobalReceiver(PalkiaCutsceneCancelPacket.ID) { _, ctx ->
            ctx.client().execute { com.dorsalio.deltaclient.palkia.PalkiaCutscene.cancel() }
        }

        // The capture cutscene has three server signals: start, cancel without playing out TTS,
        // and go.
        ClientPlayNetworking.registerGlobalReceiver(SpaceTimeCaptureCutscenePacket.ID) { payload, ctx ->
            ctx.client().execute { SpaceTimeCaptureCutscene.onStart(payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(SpaceTimeCaptureCutsceneCancelPacket.ID) { _, ctx ->
            ctx.client().execute { SpaceTimeCaptureCutscene.cancel(playOutTts = false) }
        }
        ClientPlayNetworking.registerGlobalReceiver(SpaceTimeCaptureCutsceneGoPacket.ID) { _, ctx ->
            ctx.client().execute { SpaceTimeCaptureCutscene.onGo() }
        }

        // The capture cutscene reports its id once started. This callback checks only canSend.
        SpaceTimeCaptureCutscene.setOnCutsceneStarted { id ->
            if (!ClientPlayNetworking.canSend(com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutsceneStartedPacket.ID)) return@setOnCutsceneStarted
            ClientPlayNetworking.send(com.dorsalio.deltaclient.network.palkia.SpaceTimeCaptureCutsceneStartedPacket(id))
        }
        // A synchronous reload listener is added for the class_3264.field_14188 resource type.
        ResourceManagerHelper.get(class_3264.field_14188)
            .registerReloadListener(object : SimpleSynchronousResourceReloadListener {
                // Fabric needs a unique id for the listener, here "delta:drop_icons".
                override fun getFabricId(): class_2960 = class_2960.method_60655("delta", "drop_icons")
                override fun method_14491(manager: class_3300) {
                    // Every resource reload loads all trainer models eagerly, before the reload
                    // finishes, instead of on first use.
                    com.dorsalio.deltaclient.bedrock.BedrockTrainerModels.eagerLoadAll()
                }
            })
    }

}
