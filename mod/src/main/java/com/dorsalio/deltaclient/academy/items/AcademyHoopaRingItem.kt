/*
 * The Hoopa Ring, thrown like a snowball: on the server each use spawns an AcademyThrownHoopaRing
 * from the player's eyes along their look, and one ring leaves the stack.
 */
package com.dorsalio.deltaclient.academy.items

import com.dorsalio.deltaclient.academy.hooparing.AcademyThrownHoopaRing
import net.minecraft.class_1268
import net.minecraft.class_1271
import net.minecraft.class_1657
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1937

class AcademyHoopaRingItem(properties: class_1792.class_1793) : class_1792(properties) {
    override fun method_7836(world: class_1937, user: class_1657, hand: class_1268): class_1271<class_1799> {
        val stack = user.method_5998(hand)
        if (!world.field_9236) {
            val ring = AcademyThrownHoopaRing(world)
            ring.method_7432(user)
            ring.method_33574(user.method_33571())
            ring.method_24919(user, user.method_36455(), user.method_36454(), 0.0F, 1.5F, 1.0F)
            world.method_8649(ring)
        }
        stack.method_57008(1, user)
        return class_1271.method_29237(stack, world.field_9236)
    }
}
