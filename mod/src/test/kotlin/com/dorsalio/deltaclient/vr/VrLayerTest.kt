/*
 * Tests the VR layer in a session that VRClientAPI switches on as soon as the host starts. Covered
 * here are the settings screen and its saved config, chat placement above the party panel, battle
 * matching and the wild-battle prompt, voice chat without its mod, and the PC hands. vrOff
 * switches VR off only for its check and back on even if the check throws, so the next step is
 * still in VR. Tests that change global state reset it at the end: settings, the open screen and
 * CobblemonClient.battle.
 */
package com.dorsalio.deltaclient.vr

import com.cobblemon.mod.common.block.PCBlock
import com.cobblemon.mod.common.block.entity.PCBlockEntity
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.gui.pc.PCGUI
import com.cobblemon.mod.common.client.gui.pc.PCGUIConfiguration
import com.cobblemon.mod.common.client.storage.ClientPC
import com.cobblemon.mod.common.client.storage.ClientParty
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.dorsalio.deltaclient.DeltaClientConfig
import com.dorsalio.deltaclient.battle.TestBattle
import net.fabricmc.loader.impl.FabricLoaderImpl
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1921
import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_2591
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_4597
import net.minecraft.class_429
import net.minecraft.class_4970
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import com.dorsalio.deltaclient.vr.vivecraft.VivecraftPcHands
import org.vivecraft.api.client.VRClientAPI
import org.vivecraft.client_vr.ClientDataHolderVR
import org.vivecraft.client_vr.provider.MCVR

/** The VR layer's jobs in a standing VR session (Vivecraft 1.21.1-1.3.15 loaded, no voice chat mod). */
class VrLayerTest {
    private val host = run {
        // The mod is registered before the host starts, and VR is turned on right after it starts.
        FabricLoaderImpl.INSTANCE.addMod("vivecraft", "1.21.1-1.3.15")
        StandInHost.start().also { VRClientAPI.instance().setVRState(true, false, false, 1f) }
    }

    private fun vrOff(check: () -> Unit) {
        VRClientAPI.instance().setVRState(false, false, false, 1f)
        try { check() } finally { VRClientAPI.instance().setVRState(true, false, false, 1f) }
    }

    @Test
    fun `the options screen's VR button opens the VR settings screen, which flips each option into the saved config and Done returns to the opener`() {
        val opener = class_429(null, host.client().field_1690)
        // The snapshot is taken before any click, so each option's flip can be compared with it.
        val before = listOf(VrClientSettings.showBattleHealthBars, VrClientSettings.motionFishing, VrClientSettings.showShoulderPokemon)
        host.client().method_1507(opener)
        try {
            val vr = opener.children().single { it.method_25369().string == "delta.vr.settings.title" }
            host.click(vr.method_46426() + 1.0, vr.method_46427() + 1.0)
            val screen = host.client().field_1755 as VrSettingsScreen
            val left = (screen.field_22789 / 2 - 155 + 1).toDouble()
            // The option column starts 155 px left of centre and the first row 37 px above it.
            // Each later row is 26 px lower, and +1 puts the click just inside the button.
            val firstY = screen.field_22790 / 2 - 37 + 1
            (0..2).forEach { assertTrue(host.click(left, (firstY + 26 * it).toDouble())) }
            val after = listOf(VrClientSettings.showBattleHealthBars, VrClientSettings.motionFishing, VrClientSettings.showShoulderPokemon)
            assertEquals(before.map { !it }, after)
            // Reloading from disk shows the flips were saved, not only held in memory.
            DeltaClientConfig.load()
            DeltaClientConfig.data.let { assertEquals(after, listOf(it.vrBattleHealthBars, it.vrMotionFishing, it.vrShowShoulderPokemon)) }
            assertTrue(host.renderScreen().any { it.text == "delta.vr.settings.description" })
            // Done is centred horizontally, 27 px above the bottom edge.
            host.click((screen.field_22789 / 2).toDouble(), (screen.field_22790 - 27).toDouble())
            assertSame(opener, host.client().field_1755)
        } finally {
            // Sets the three settings back to true, true and false whatever the test changed.
            VrClientSettings.showBattleHealthBars = true
            VrClientSettings.motionFishing = true
            VrClientSettings.showShoulderPokemon = false
            host.client().method_1507(null)
        }
    }

    @Test
    fun `chat is raised above the VR party panel and keeps only the lines that fit`() {
        val height = host.client().method_22683().method_4502()
        val margin = VrChatHud.bottomMargin(40, 1.0)
        // The margin clears the party panel's top by 4 px plus one 9 px line, but never drops
        // below the 40 passed in.
        assertEquals(maxOf(40, height - VrPartyHud.layout().top + 4 + 9), margin)
        assertTrue(margin > 40)
        // The lines that fit are the height above the margin, less 4 px, in 9 px steps. For
        // example, height 480 and margin 100 give (480 - 100 - 4) / 9 = 41.
        assertEquals((height - margin - 4) / 9, VrChatLayout.visibleLines(100, height, margin, 1.0, 9))
        // With VR off, the given margin passes through unchanged.
        vrOff { assertEquals(40, VrChatHud.bottomMargin(40, 1.0)) }
    }

    @Test
    fun `a battler in VR is matched to its battle slot, and the wild-battle prompt panel carries the challenge icon`() {
        val battle = TestBattle(host)
        val world = host.client().field_1687!!
        val entity = PokemonEntity(world, battle.own)
        world.addEntity(entity)
        // Without a battle id the entity matches no battle Pokémon; with the battle's id it
        // matches the active one.
        assertNull(VrBattleHealthBars.activePokemon(entity))
        entity.battleId = battle.battle.battleId
        assertSame(battle.active.battlePokemon, VrBattleHealthBars.activePokemon(entity))

        val layers = mutableListOf<String>()
        // Records each requested layer's name and returns an empty vertex consumer, so only the
        // layers used are checked.
        val buffers = class_4597 { layer -> layers.add(layer.toString()); object : class_4588 {} }
        val font = host.client().field_1772
        val text = class_2561.method_43470("Press B to battle")
        VrWildBattlePrompt.renderPanel(font, text, class_4587(), buffers)
        assertEquals(listOf(class_1921.method_23028(VrWildBattlePrompt.CHALLENGE_ICON).toString()), layers)
        // The panel width adds 4*2 + 20 + 4 = 32 to the text width.
        assertEquals(4f * 2 + 20 + 4 + font.method_27525(text), VrWildBattlePrompt.layout(font, text).width)
        assertNull(VrWildBattleController.prompt(entity))
        // Clears the client battle state so no later test sees it.
        CobblemonClient.battle = null
    }

    @Test
    fun `without the voice chat mod the VR voice control stays away and the bridge says it is absent`() {
        assertFalse(VoiceChatBridge.available())
        assertNull(VoiceChatBridge.snapshot())
        // With the bridge absent, refresh leaves the control without a claim on input, and press
        // reports that it handled nothing.
        VrVoiceChatHud.refresh(0.0 to 0.0, 0.0)
        assertFalse(VrVoiceChatHud.claimsInput)
        assertFalse(VrVoiceChatHud.press())
    }

    @Test
    fun `tracked controllers keep Vivecraft's menu hands until a PC opens after a VR click on it`() {
        // Installs a VR runtime with all four tracking flags set.
        MCVR.install(object : MCVR() {}.also { it.setTracking(true, true, true, true) })
        val data = ClientDataHolderVR.getInstance()
        assertFalse(VivecraftPcHands.hasTrackedPcHands())
        VivecraftPcHands.useTrackedPcHands()
        assertTrue(data.menuHandMain && data.menuHandOff)

        val world = host.client().field_1687!!
        val base = class_2338(1, 0, 0)
        // Builds a two-block PC, bottom at base and top above it, with the block entity on the
        // bottom.
        val bottom = PCBlock(class_4970.class_2251.method_9637()).method_9564().method_11657(PCBlock.PART, PCBlock.PCPart.BOTTOM)
        world.method_8652(base, bottom, 3)
        world.method_8652(base.method_10084(), bottom.method_11657(PCBlock.PART, PCBlock.PCPart.TOP), 3)
        world.method_8438(PCBlockEntity(class_2591.field_11911, base, bottom))
        val openPc = { host.client().method_1507(PCGUI(ClientPC(), ClientParty(), PCGUIConfiguration())) }
        try {
            openPc()
            // A PC opened with no earlier VR click on the block gets no anchor.
            assertNull(VrPcController.anchor())
            host.client().method_1507(null)
            // The use on the bottom half comes before the PC opens, and in that order the tracked
            // PC hands are reported.
            VrPcController.onBlockUse(bottom, world, base, host.client().field_1724!!)
            openPc()
            assertTrue(VivecraftPcHands.hasTrackedPcHands())
        } finally {
            host.client().method_1507(null)
        }
    }
}
