/*
 * Calls the private handlers of two daycare mixins through reflection on anonymous subclasses,
 * with a StandInHost started and joined for each test instance. The cooking-pot test calls the
 * layout handler three times, switching DaycareTutorialPacket state and the screen height between
 * calls. The wrapped Operation records field_22790 at the moment it runs, so the list shows the
 * height the handler lays out with. The pasture test feeds tags to the link reader and checks
 * renderData and the sections the client's field_1769 marks dirty.
 */
package com.dorsalio.deltaclient.mixin

import com.cobblemon.mod.common.block.campfirepot.CookingPotMenu
import com.dorsalio.deltaclient.network.tutorial.DaycareTutorialPacket
import com.llamalad7.mixinextras.injector.wrapoperation.Operation
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_2487
import net.minecraft.class_2561
import net.minecraft.class_332
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** The host applies no mixins, so the tests run the mixins' handlers on subclasses of them. */
class DaycareMixinsTest {
    private val host = StandInHost.start().also { it.join() }

    @Test
    fun `in the practice cooking lesson the pot lays out on a shorter screen and gets its height back`() {
        // The two overrides return fixed results, so the screen can be built on this menu.
        val menu = object : CookingPotMenu(1) {
            override fun method_7601(player: class_1657, index: Int) = class_1799.field_8037
            override fun method_7597(player: class_1657) = true
        }
        val screen = object : DaycareTutorialContainerLayoutMixin(menu, host.client().field_1724.method_31548(), class_2561.method_43470("Pot")) {
            init { field_2779 = 166 }
            // Left empty, so the screen draws nothing.
            override fun method_2389(graphics: class_332, partialTick: Float, mouseX: Int, mouseY: Int) {}
        }
        // The handler is private on the mixin, so it is looked up by its declared name and made
        // accessible before it is invoked.
        val init = DaycareTutorialContainerLayoutMixin::class.java.getDeclaredMethod("deltaclient\$initPracticePot", Operation::class.java).apply { isAccessible = true }
        val seen = mutableListOf<Int>()
        screen.field_22790 = 400
        // Without the cooking lesson, the wrapped call sees the height unchanged at 400.
        init.invoke(screen, Operation<Void> { seen += screen.field_22790; null })
        host.deliver(DaycareTutorialPacket(active = true, cooking = true))
        // With the lesson active, the wrapped call sees 300 instead of 400.
        init.invoke(screen, Operation<Void> { seen += screen.field_22790; null })
        screen.field_22790 = 200
        // With a height of 200 in the lesson, the wrapped call sees 170.
        init.invoke(screen, Operation<Void> { seen += screen.field_22790; null })
        assertEquals(listOf(400, 300, 170), seen)
        // After the wrapped call the handler puts the height back, so it reads 200 again.
        assertEquals(200, screen.field_22790)
    }

    @Test
    fun `a pasture linked in its synced tag hands the flag to its model and redraws its sections once per change`() {
        val pasture = object : DaycarePastureRenderDataMixin(null, class_2338(0, 31, 0), class_2246.field_10124.method_9564()) {}
        // The pasture gets the client's field_1687 before any tag is read.
        pasture.method_31662(host.client().field_1687)
        // Found by name among declaredMethods and invoked with the tag followed by two nulls.
        val read = DaycarePastureRenderDataMixin::class.java.declaredMethods.single { it.name == "delta\$readDaycareLink" }.apply { isAccessible = true }
        val linked = class_2487().apply { method_10556("bloom_daycare_linked", true) }
        // A second read of the same linked tag changes nothing, so only two dirty sections are
        // recorded.
        repeat(2) { read.invoke(pasture, linked, null, null) }
        assertEquals(true, pasture.renderData)
        assertEquals(listOf(listOf(0, 1, 0), listOf(0, 2, 0)), host.client().field_1769.dirtySections().map { it.toList() })
        // An empty tag clears the link: renderData becomes null and two more sections are marked,
        // bringing the total to four.
        read.invoke(pasture, class_2487(), null, null)
        assertEquals(null, pasture.renderData)
        assertEquals(4, host.client().field_1769.dirtySections().size)
    }
}
