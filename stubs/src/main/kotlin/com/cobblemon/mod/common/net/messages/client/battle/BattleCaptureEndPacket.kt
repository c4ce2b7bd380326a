// Stand-in for Cobblemon's BattleCaptureEndPacket (a capture attempt in battle ended): only the members this mod calls.
package com.cobblemon.mod.common.net.messages.client.battle

class BattleCaptureEndPacket(val targetPNX: String, val succeeded: Boolean)
