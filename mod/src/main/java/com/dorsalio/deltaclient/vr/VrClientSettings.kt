/*
 * Exposes VR options stored in DeltaClientConfig.data. Each setter writes and saves the config
 * only when the value actually changes, and voiceChatButton is read-only.
 */
package com.dorsalio.deltaclient.vr

import com.dorsalio.deltaclient.DeltaClientConfig

internal object VrClientSettings {
    var showShoulderPokemon: Boolean
        get() = DeltaClientConfig.data.vrShowShoulderPokemon
        set(enabled) {
            // Skipping unchanged values avoids a save on redundant assignments.
            if (enabled == showShoulderPokemon) return
            DeltaClientConfig.data.vrShowShoulderPokemon = enabled
            DeltaClientConfig.save()
        }

    var motionFishing: Boolean
        get() = DeltaClientConfig.data.vrMotionFishing
        set(enabled) {
            if (enabled == motionFishing) return
            DeltaClientConfig.data.vrMotionFishing = enabled
            DeltaClientConfig.save()
        }

    var showBattleHealthBars: Boolean
        get() = DeltaClientConfig.data.vrBattleHealthBars
        set(enabled) {
            if (enabled == showBattleHealthBars) return
            DeltaClientConfig.data.vrBattleHealthBars = enabled
            DeltaClientConfig.save()
        }

    val voiceChatButton: Boolean
        get() = DeltaClientConfig.data.vrVoiceChatButton
}
