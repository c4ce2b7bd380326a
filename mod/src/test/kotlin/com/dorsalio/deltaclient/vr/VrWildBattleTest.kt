/*
 * Checks that the wild-battle prompt shows only when the main hand, in a VR session on an MCOpenVR
 * provider, points at a reachable wild Pokemon while the party holds one that can fight. It also
 * checks that a battle press then sends exactly one challenge packet. Each test starts in a fresh
 * world with an empty party. A pose is built from the eyes toward a target, and one client tick
 * refreshes the target. The battle key is a Vivecraft input action whose digital state the test
 * flips and polls itself. The OpenVR system table is filled with native callbacks so the
 * provider's queries get fixed answers.
 */
package com.dorsalio.deltaclient.vr

import com.cobblemon.mod.common.CobblemonNetwork
import com.cobblemon.mod.common.battles.BattleFormat
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.net.messages.server.BattleChallengePacket
import com.cobblemon.mod.common.pokemon.Pokemon
import com.dorsalio.deltaclient.vr.vivecraft.VivecraftBattleInput
import java.util.UUID
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.loader.impl.FabricLoaderImpl
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1921
import net.minecraft.class_2246
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_4184
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_4597
import org.joml.Quaternionf
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.lwjgl.openvr.OpenVR
import org.lwjgl.system.APIUtil
import org.lwjgl.system.CallbackI
import org.lwjgl.system.MemoryUtil
import org.lwjgl.system.libffi.LibFFI
import org.vivecraft.api.client.VRClientAPI
import org.vivecraft.api.data.VRBodyPartData
import org.vivecraft.api.data.VRPose
import org.vivecraft.client_vr.provider.MCVR
import org.vivecraft.client_vr.provider.openvr_lwjgl.MCOpenVR
import org.vivecraft.client_vr.provider.openvr_lwjgl.VRInputAction

/** The wild-battle prompt in a standing VR session on OpenVR (Vivecraft 1.21.1-1.3.15 loaded). */
class VrWildBattleTest {
    private val host = run {
        FabricLoaderImpl.INSTANCE.addMod("vivecraft", "1.21.1-1.3.15")
        StandInHost.start().also {
            // Each test joins a fresh world (which also lifts the challenge's wait) with an empty party.
            it.disconnect(); it.join()
            CobblemonClient.storage.party.slots.clear()
            VRClientAPI.instance().setVRState(true, false, false, 1f)
        }
    }
    /**
     * Property initialisers run in order, so this provider exists and is installed in MCVR before
     * battleAction is added to it.
     */
    private val provider = MCOpenVR().also { it.setTracking(true, true, true, true); MCVR.install(it) }
    /**
     * Wraps the registered binding whose method_1431 returns delta.vr.key.battle as a boolean
     * action. Its first digital slot is marked active so that polling reads its state.
     */
    private val battleAction = VRInputAction(KeyBindingHelper.bindings().first { it.method_1431() == "delta.vr.key.battle" },
        "boolean", false, 1L).also { provider.addInputAction(it); it.digitalData[0].isActive = true }
    private val player get() = host.client().field_1724!!
    private val world get() = host.client().field_1687!!

    init {
        // OpenVR's input is available and the runtime asks no pause: its function table answers
        // IsInputAvailable (slot 38) true and ShouldApplicationPause (slot 40) false.
        val table = MemoryUtil.nmemCalloc(64, 8)
        MemoryUtil.memPutAddress(table + 38 * 8, answer(1))
        MemoryUtil.memPutAddress(table + 40 * 8, answer(0))
        OpenVR.VRSystem = OpenVR.IVRSystem(table)
        // The input table is allocated the same way but is left all zero.
        OpenVR.VRInput = OpenVR.IVRInput(MemoryUtil.nmemCalloc(64, 8))
    }

    /**
     * Builds a libffi callback with a uint8 return type that writes value into the return slot,
     * and hands back its native address for the function table.
     */
    private fun answer(value: Byte): Long {
        val cif = APIUtil.apiCreateCIF(LibFFI.FFI_DEFAULT_ABI, LibFFI.ffi_type_uint8)
        return object : CallbackI {
            override fun getCallInterface() = cif
            override fun callback(ret: Long, args: Long) = MemoryUtil.memPutByte(ret, value)
        }.address()
    }

    /**
     * Every Pokemon here is built with 20 as the last number. A first number of 0 is used for the
     * fainted lead in the second test.
     */
    private fun pokemon(name: String, health: Int) = Pokemon(UUID.randomUUID(), class_2561.method_43470(name), health, 20)

    /**
     * Places a wild Rattata at the player's position shifted by dx and dz at the same height, and
     * adds it to the world through both calls.
     */
    private fun wildAt(dx: Double, dz: Double) = PokemonEntity(world, pokemon("Rattata", 10).also { it.wild = true })
        .also { it.method_33574(player.method_19538().method_1031(dx, 0.0, dz)); world.addEntity(it); world.method_8649(it) }

    /** The main hand points from the eyes at the point, and a client tick refreshes the target. */
    private fun aimAt(point: class_243) {
        val eye = player.method_33571()
        // The direction from the eyes to the point is normalised, so the hand ray passes through
        // the target.
        val hand = VRBodyPartData(eye, point.method_1020(eye).method_1029(), Quaternionf())
        // The same body-part data fills every part of the pose, and the same pose is passed for
        // every argument of setPoses.
        VRPose(hand, hand, hand, false, false).let { VRClientAPI.instance().setPoses(it, it, it) }
        host.tick(1)
    }

    /** A rising press of the battle action, as Vivecraft's input pass polls it. */
    private fun pressBattle() {
        // The states false, true, false give one rising edge followed by a release, and each state
        // is polled once.
        for (down in listOf(false, true, false)) {
            battleAction.digitalData[0].state = down
            VivecraftBattleInput.poll(provider)
        }
    }

    @Test
    fun `aimed at a wild Pokemon with a lead the prompt shows and the battle press challenges it, aimed away nothing is sent`() {
        val lead = pokemon("Pikachu", 20)
        CobblemonClient.storage.party.slots.add(lead)
        val wild = wildAt(0.0, 4.0)
        val center = wild.method_5829().method_1005()

        aimAt(center)
        assertNotNull(VrWildBattleController.prompt(wild))
        // A fresh class_4184 is put into field_4686 before the prompt renders.
        host.client().method_1561().field_4686 = class_4184()
        val layers = mutableListOf<String>()
        // The buffer source records the string of each layer it is asked for and returns a
        // consumer that does nothing, so layers.first() is the first layer drawn.
        VrWildBattlePrompt.render(wild, 0f, class_4587(), class_4597 { layers.add(it.toString()); object : class_4588 {} })
        assertEquals(class_1921.method_23028(VrWildBattlePrompt.CHALLENGE_ICON).toString(), layers.first())

        // Turning the hand away dismisses the prompt; a press then sends nothing.
        aimAt(center.method_1031(0.0, 10.0, 0.0))
        assertNull(VrWildBattleController.prompt(wild))
        pressBattle()
        assertEquals(emptyList<Any>(), CobblemonNetwork.sentToServer)

        // Without a VR session nothing shows either.
        VRClientAPI.instance().setVRState(false, false, false, 1f)
        aimAt(center)
        assertNull(VrWildBattleController.prompt(wild))
        VRClientAPI.instance().setVRState(true, false, false, 1f)

        aimAt(center)
        pressBattle()
        // The single packet carries the wild entity's method_5628 value, the lead's uuid and
        // GEN_9_SINGLES.
        assertEquals(listOf(BattleChallengePacket(wild.method_5628(), lead.uuid, BattleFormat.GEN_9_SINGLES)), CobblemonNetwork.sentToServer)
        // The challenge starts a second's wait, in which no prompt shows.
        aimAt(center)
        assertNull(VrWildBattleController.prompt(wild))
    }

    @Test
    fun `no prompt for an owned Pokemon, one beyond the wild battle range or behind a block, or a party of fainted Pokemon only`() {
        // Offsets from the player: owned at +4 z, far at -13 x, walled at +4 x and near at -4 z.
        val owned = wildAt(0.0, 4.0).also { it.ownerUuid = UUID.randomUUID() }
        val far = wildAt(-13.0, 0.0)
        val walled = wildAt(4.0, 0.0)
        // The stone block sits 2 blocks along x and 1 up from the player's block, which puts it
        // between the eyes and walled at +4 x.
        world.method_8501(player.method_24515().method_10069(2, 1, 0), class_2246.field_10340.method_9564())
        val near = wildAt(0.0, -4.0)
        // A fainted lead is enough while another party member can fight.
        CobblemonClient.storage.party.slots.addAll(listOf(pokemon("Pikachu", 0), pokemon("Eevee", 20)))
        for (entity in listOf(owned, far, walled)) {
            aimAt(entity.method_5829().method_1005())
            assertNull(VrWildBattleController.prompt(entity))
        }
        aimAt(near.method_5829().method_1005())
        assertNotNull(VrWildBattleController.prompt(near))
        // removeLast drops Eevee and leaves only the fainted Pikachu, so the same aim must no
        // longer give a prompt.
        CobblemonClient.storage.party.slots.removeLast()
        aimAt(near.method_5829().method_1005())
        assertNull(VrWildBattleController.prompt(near))
    }
}
