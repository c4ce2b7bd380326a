/*
 * Reads and drives Simple Voice Chat's client state through reflection, so this code compiles
 * without that mod. The classes and methods are looked up once, lazily, on first use, and only
 * when the voicechat mod is loaded. Every later call runs inside guarded, so any exception or
 * linkage error sets failed. After that the public methods return null or false. snapshot derives
 * the mute, speaking and icon state, setMuted changes the mute flag and verifies it, and
 * openSettings shows the mod's settings screen.
 */
package com.dorsalio.deltaclient.vr

import java.lang.reflect.Constructor
import java.lang.reflect.Method
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_437
import org.slf4j.LoggerFactory

/**
 * Reflection bridge into Simple Voice Chat. Any failure disables the
 * hand-control integration.
 */
object VoiceChatBridge {
    private val logger = LoggerFactory.getLogger("DeltaClient/VRVoiceChat")
    private val microphone = icon("microphone")
    private val microphoneOff = icon("microphone_off")
    private val whisperMicrophone = icon("microphone_whisper")
    private val speakerOff = icon("speaker_off")
    private val disconnectedIcon = icon("disconnected")

    /**
     * Set only by disable and never cleared. available checks it as well as access, so a failure
     * during any later call also turns the bridge off.
     */
    private var failed = false
    /**
     * Gives null when the mod is absent. If a lookup throws, guarded records the failure and the
     * value is also null, so lookups are not retried.
     */
    private val accessDelegate = lazy {
        if (!FabricLoader.getInstance().isModLoaded("voicechat")) null else guarded {
            val loader = VoiceChatBridge::class.java.classLoader
            val clientManager = voiceClass(loader, "voice.client.ClientManager")
            val playerState = voiceClass(loader, "voice.client.ClientPlayerStateManager")
            val client = voiceClass(loader, "voice.client.ClientVoicechat")
            val micThread = voiceClass(loader, "voice.client.MicThread")
            val mutedTooltip = voiceClass(loader, "gui.tooltips.MuteTooltipSupplier")
            val settingsScreen = voiceClass(loader, "gui.VoiceChatSettingsScreen")
            Access(
                clientManager.getMethod("getPlayerStateManager"),
                clientManager.getMethod("getClient"),
                playerState.getMethod("isMuted"),
                playerState.getMethod("setMuted", Boolean::class.javaPrimitiveType),
                playerState.getMethod("isDisabled"),
                playerState.getMethod("isDisconnected"),
                mutedTooltip.getMethod("canMuteMic"),
                client.getMethod("getMicThread"),
                micThread.getMethod("isTalking"),
                micThread.getMethod("isWhispering"),
                settingsScreen.getConstructor(),
            )
        }
    }
    private val access by accessDelegate

    @JvmStatic
    fun available(): Boolean = !failed && access != null

    @JvmStatic
    fun snapshot(): Snapshot? {
        if (!available()) return null
        val api = access ?: return null
        return guarded {
            // The getter is invoked with a null receiver, so it must be static. A null state makes
            // snapshot return null without disabling the bridge.
            val state = api.getStateManager.invoke(null) ?: return null
            val canMute = api.canMuteMic.invoke(null) as Boolean
            // Muted counts only when muting is possible: if canMuteMic is false, muted is false
            // even if the stored flag is set.
            val muted = canMute && api.isMuted.invoke(state) as Boolean
            val disabled = api.isDisabled.invoke(state) as Boolean
            val disconnected = api.isDisconnected.invoke(state) as Boolean
            val client = api.getClient.invoke(null)
            val micThread = client?.let { api.getMicThread.invoke(it) }
            // The mic thread is queried only when the microphone could be sending. For example,
            // muted=true gives speaking=false and whispering=false without calling isTalking.
            val transmitting = !muted && !disabled && !disconnected && micThread != null
            val speaking = transmitting && api.isTalking.invoke(micThread) as Boolean
            val whispering = speaking && api.isWhispering.invoke(micThread) as Boolean
            Snapshot(
                muted,
                disabled,
                disconnected,
                speaking,
                whispering,
                canMute,
                when {
                    // The first matching case wins, so a client that is both disconnected and
                    // muted shows the disconnected icon.
                    disconnected -> disconnectedIcon
                    disabled -> speakerOff
                    muted -> microphoneOff
                    whispering -> whisperMicrophone
                    else -> microphone
                },
            )
        }
    }

    /** Sets the microphone mute state and reports whether it took effect. */
    @JvmStatic
    fun setMuted(muted: Boolean): Boolean {
        if (!available()) return false
        val api = access ?: return false
        return guarded {
            // Returns false before changing anything when muting is not allowed.
            if (!(api.canMuteMic.invoke(null) as Boolean)) return false
            val state = api.getStateManager.invoke(null) ?: return false
            api.setMuted.invoke(state, muted)
            // Reads the flag back, so the result is true only if the stored state now equals the
            // request.
            api.isMuted.invoke(state) as Boolean == muted
        } ?: false
    }

    /** Opens the Simple Voice Chat settings screen. */
    @JvmStatic
    fun openSettings(): Boolean {
        if (!available()) return false
        val api = access ?: return false
        return guarded {
            // A failed cast or a throwing constructor also disables the bridge through guarded.
            val screen = api.settingsConstructor.newInstance() as class_437
            class_310.method_1551().method_1507(screen)
            true
        } ?: false
    }

    /**
     * For example, "microphone" becomes voicechat:textures/icons/microphone.png.
     */
    private fun icon(name: String): class_2960 =
        class_2960.method_60655("voicechat", "textures/icons/$name.png")

    /**
     * Catches Exception, which includes missing classes, missing methods and bad casts, and
     * LinkageError; other Errors propagate. Because the function is inline, a return inside action
     * leaves the calling method.
     */
    private inline fun <T> guarded(action: () -> T): T? =
        try {
            action()
        } catch (throwable: Exception) {
            disable(throwable)
            null
        } catch (error: LinkageError) {
            disable(error)
            null
        }

    /**
     * Logs only on the first failure, so repeated calls do not flood the log.
     */
    private fun disable(throwable: Throwable) {
        if (!failed) {
            failed = true
            logger.warn("Simple Voice Chat hand controls are unavailable with this installation", throwable)
        }
    }

    /**
     * Loads without initializing, so the lookup does not run the class's static initializers.
     */
    private fun voiceClass(loader: ClassLoader, name: String): Class<*> =
        Class.forName("de.maxhenkel.voicechat.$name", false, loader)

    private data class Access(
        val getStateManager: Method,
        val getClient: Method,
        val isMuted: Method,
        val setMuted: Method,
        val isDisabled: Method,
        val isDisconnected: Method,
        val canMuteMic: Method,
        val getMicThread: Method,
        val isTalking: Method,
        val isWhispering: Method,
        val settingsConstructor: Constructor<*>,
    )

    /**
     * The icon follows the priority order in snapshot: disconnected, then disabled, then muted,
     * then whispering.
     */
    data class Snapshot(
        val muted: Boolean,
        val disabled: Boolean,
        val disconnected: Boolean,
        val speaking: Boolean,
        val whispering: Boolean,
        val canMute: Boolean,
        val icon: class_2960,
    )
}
