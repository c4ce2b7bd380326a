/*
 * Thrown Hoopa Ring projectile, using the HOOPA_RING entity type. On the server, hitting an entity
 * deals 1.0 damage, using a source built from the ring and method_24921(). Any hit then emits
 * HOOPA_RING_ACTIVATED, sends status byte 3 to the level and discards the ring. On the client,
 * only the superclass behaviour runs.
 */
package com.dorsalio.deltaclient.academy.hooparing

import com.dorsalio.deltaclient.academy.items.AcademyHoopaRingItem
import com.dorsalio.deltaclient.academy.items.AcademyItems
import com.dorsalio.deltaclient.academy.pokebag.AcademyBagContent
import net.minecraft.class_1792
import net.minecraft.class_1937
import net.minecraft.class_239
import net.minecraft.class_3857
import net.minecraft.class_3966

class AcademyThrownHoopaRing(
    level: class_1937,
) : class_3857(AcademyBagContent.HOOPA_RING, level) {
    protected fun getDefaultItem(): AcademyHoopaRingItem = AcademyItems.HOOPA_RING

    override fun method_7454(result: class_3966) {
        super.method_7454(result)
        if (!this.method_37908().field_9236) {
            val target = result.method_17782()
            target.method_5643(this.method_48923().method_48811(this, this.method_24921()), 1.0F)
        }
    }

    override fun method_7488(result: class_239) {
        super.method_7488(result)
        if (this.method_37908().field_9236) return
        // The event is emitted before method_31472, so listeners still see the ring while it is in
        // the level.
        AcademyHoopaRingEvents.HOOPA_RING_ACTIVATED.emit(HoopaRingActivateEvent(this))
        this.method_37908().method_8421(this, 3.toByte())
        this.method_31472()
    }

    public override fun method_16942(): class_1792 = getDefaultItem()
}
