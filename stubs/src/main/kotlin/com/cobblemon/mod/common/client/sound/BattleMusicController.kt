// Stand-in for Cobblemon's BattleMusicController (battle music): only the members this mod calls.
package com.cobblemon.mod.common.client.sound

import net.minecraft.class_1113

object BattleMusicController {
    /** The battle music instance; the host sets one to play battle music. */
    var music: class_1113 = object : class_1113 {}
}
