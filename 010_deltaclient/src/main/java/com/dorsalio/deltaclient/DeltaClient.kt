/*
 * Registers keybindings that each send a command, and keeps a per-player cloak cache that is
 * filled from the "delta:cloaks" network channel. Cloak packets are read in the receiver, then
 * written into cloakCache by a task on the client thread. At the end of each tick, at most one
 * command is sent, and only while field_1724 and method_1562 are both non-null.
 */
package com.dorsalio.deltaclient

import com.dorsalio.deltaclient.input.CommandKey
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2960
import org.lwjgl.glfw.GLFW

object DeltaClient : ClientModInitializer {

    /**
     * List order matters: if several keys match in one tick, only the earliest one's command is
     * sent.
     */
    private val commandKeys = mutableListOf(
        CommandKey("openpoketch", "poketch", GLFW.GLFW_KEY_P),
        CommandKey("opendaycare", "daycare", GLFW.GLFW_KEY_COMMA),
        CommandKey("openpc", "pc", GLFW.GLFW_KEY_I),
    )

    /**
     * Concurrent map because it can be read while updates land; a later packet overwrites an
     * earlier entry for the same UUID.
     */
    val cloakCache = ConcurrentHashMap<UUID, class_2960>()

    override fun onInitializeClient() {
        for (key in commandKeys) {
            KeyBindingHelper.registerKeyBinding(key)
        }

        ClientPlayNetworking.registerGlobalReceiver(class_2960("delta:modpack")) { _, _, _, _ ->
        }

        ClientPlayNetworking.registerGlobalReceiver(class_2960("delta:cloaks")) { client, _, buf, _ ->
            val count = buf.readInt()
            // Entries are collected here so the cache is written only inside the client-thread
            // task below.
            val updates = mutableListOf<Pair<UUID, class_2960>>()
            for (i in 0 until count) {
                val uuid = buf.method_10790()
                val cloak = buf.method_10810()
                updates.add(uuid to cloak)
            }
            // Apply the cache updates on the client thread
            client.method_40000 {
                for ((uuid, cloak) in updates) {
                    cloakCache[uuid] = cloak
                }
            }
        }

        ClientTickEvents.END_CLIENT_TICK.register { client ->
            if (client.field_1724 == null || client.method_1562() == null) return@register
            // firstOrNull stops at the first key whose method_1436 returns true, so other matching
            // keys are ignored this tick.
            val key = commandKeys.firstOrNull { it.method_1436() } ?: return@register
            client.method_1562()!!.method_45730(key.command)
        }
    }
}
