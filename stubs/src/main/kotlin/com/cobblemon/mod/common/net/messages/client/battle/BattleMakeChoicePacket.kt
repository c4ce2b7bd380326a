// Stand-in for Cobblemon's BattleMakeChoicePacket (the server asks for the turn's choices): only the members this mod calls.
package com.cobblemon.mod.common.net.messages.client.battle

class BattleMakeChoicePacket
