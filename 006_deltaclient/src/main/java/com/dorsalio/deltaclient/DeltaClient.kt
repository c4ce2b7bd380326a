/*
 * Receives server packets about cloaks, the cosmetic catalogue and each player's equipped
 * cosmetics, parses each buffer inside its receiver and then hands the parsed list to
 * client.method_40000, which applies it to CosmeticCache or CosmeticManifest. The key bindings in
 * commandKeys are registered once at startup and polled at the end of every client tick to send
 * their command strings. onAddLayer adds three cosmetic feature renderers to the "default"
 * renderer and, when present, the "slim" one.
 */
package com.dorsalio.deltaclient

import com.dorsalio.deltaclient.cosmetic.Cosmetic
import com.dorsalio.deltaclient.cosmetic.CosmeticCache
import com.dorsalio.deltaclient.cosmetic.CosmeticData
import com.dorsalio.deltaclient.cosmetic.CosmeticManifest
import com.dorsalio.deltaclient.cosmetic.renderer.BodyFeatureRenderer
import com.dorsalio.deltaclient.cosmetic.renderer.HatFeatureRenderer
import com.dorsalio.deltaclient.cosmetic.renderer.LeftArmFeatureRenderer
import com.dorsalio.deltaclient.input.CommandKey

import java.util.UUID

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1657
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_591
import net.minecraft.class_897
import net.minecraft.class_922
import org.lwjgl.glfw.GLFW

object DeltaClient : ClientModInitializer {
    /**
     * Each entry pairs a binding name with the command string it sends and a default GLFW key; the
     * same list is both registered and polled, so adding an entry here wires up a new key.
     */
    private val commandKeys: MutableList<CommandKey> = mutableListOf(
        CommandKey("openpoketch", "poketch", GLFW.GLFW_KEY_P),
        CommandKey("opendaycare", "daycare", GLFW.GLFW_KEY_COMMA),
        CommandKey("openpc", "pc", GLFW.GLFW_KEY_I)
    )

    override fun onInitializeClient() {
        for (key in commandKeys) {
            KeyBindingHelper.registerKeyBinding(key)
        }
        ClientPlayNetworking.registerGlobalReceiver(class_2960("delta:modpack")) { client, handler, buf, responseSender ->
        }

        ClientPlayNetworking.registerGlobalReceiver(class_2960("delta:cloaks"))
        { client, handler, buf, responseSender ->

            val amount = buf.readInt()
            // Payload is a count followed by that many pairs, each read as method_10790 then
            // method_10810; a count of 2 reads four values in that order.
            val updates = mutableListOf<Pair<UUID, class_2960>>()
            for (i in 0..<amount) {
                updates.add(buf.method_10790() to buf.method_10810())
            }

            client.method_40000 {
                for (update in updates) {
                    // The name "none" works as a removal marker that drops the player's cloak
                    // entry, while any other name overwrites the previous one.
                    if (update.second == class_2960("none"))
                        CosmeticCache.cloakCache.remove(update.first)
                    else
                        CosmeticCache.cloakCache.put(update.first, update.second)
                }
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(class_2960("delta:cosmetic_manifest"))
        { client, handler, buf, responseSender ->
            // Read in data on Netty Thread
            val cosmetics = mutableListOf<Cosmetic>()
            val readInt = buf.readInt()
            for (i in 0..<readInt)
                cosmetics.add(Cosmetic.read(buf))

            // The manifest is replaced, not merged: clear() also drops the two built-in entries,
            // so they survive only if the packet lists them again.
            client.method_40000 {
                // Register data in Main Thread
                CosmeticManifest.clear()
                for (cosmetic in cosmetics)
                    CosmeticManifest.register(cosmetic)
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(class_2960("delta:sync_cosmetics"))
        { client, handler, buf, responseSender ->
            // Read in data on Netty Thread
            val amount = buf.readInt()
            val updates = mutableListOf<Pair<UUID, CosmeticData>>()
            for (i in 0..<amount)
                updates.add(buf.method_10790() to CosmeticData.read(buf))

            client.method_40000 {
                // Register data on Main Thread
                for (update in updates)
                    // A player's record is replaced whole; players missing from the packet keep
                    // their old record, and this receiver never removes one.
                    CosmeticCache.cosmeticCache[update.first] = update.second
            }
        }

        // Nothing is polled while field_1724 or method_1562 is null.
        ClientTickEvents.END_CLIENT_TICK.register(ClientTickEvents.EndTick { client: class_310 ->
            if (client.field_1724 == null || client.method_1562() == null) return@EndTick
            for (commandKey in commandKeys) {
                // At most one command goes out per tick: the first key in list order whose
                // method_1436 returns true wins, and later keys are not checked until the next
                // tick.
                if (commandKey.method_1436()) {
                    client.method_1562()!!.method_45730(commandKey.command)
                    return@EndTick
                }
            }
        })
    }

    /**
     * Needs a non-null map with a "default" entry, or the cast throws; "slim" is optional. The
     * flag passed to each renderer is false for the default renderer and true for the slim one.
     */
    fun onAddLayer(skinMap: Map<String, class_897<out class_1657>>?) {
        val default = skinMap!!["default"] as class_922<class_1657, class_591<class_1657>>
        default.method_4046(HatFeatureRenderer(default, false))
        default.method_4046(BodyFeatureRenderer(default, false))
        default.method_4046(LeftArmFeatureRenderer(default, false))

        val slim = skinMap["slim"] as class_922<class_1657, class_591<class_1657>>?
        slim?.method_4046(HatFeatureRenderer(slim, true))
        slim?.method_4046(BodyFeatureRenderer(slim, true))
        slim?.method_4046(LeftArmFeatureRenderer(slim, true))
    }
}
