// Stand-in for Cobblemon's BedrockSoundKeyframe (a sound an animation plays at a time): only the members this mod calls.
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import net.minecraft.class_1297

class BedrockSoundKeyframe(val sound: net.minecraft.class_2960) {
    /** Plays the sound for the entity: sound does nothing here. */
    fun run(entity: class_1297?, state: PosableState) {
    }
}
