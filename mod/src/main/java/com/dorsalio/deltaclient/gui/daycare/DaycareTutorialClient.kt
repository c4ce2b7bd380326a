/*
 * Mirrors the server's daycare tutorial state on the client and uses it to draw the tutorial's
 * overlays. Each tutorial packet overwrites the active and cooking flags and the compass target in
 * one step, and a disconnect clears all three. The cooking pot hook is attached to every such
 * screen at init, so whether anything is drawn is decided at render time through hostsDialogue.
 * The two JvmStatic methods let Java-side callers read the practice-cooking state and paint the
 * ingredient guides.
 */
package com.dorsalio.deltaclient.gui.daycare

import com.cobblemon.mod.common.client.gui.cookingpot.CookingPotScreen
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudRenderer
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudState
import com.dorsalio.deltaclient.gui.underground.RaidCompassHud
import com.dorsalio.deltaclient.mixin.DaycareTutorialScreenAccessor
import com.dorsalio.deltaclient.network.tutorial.DaycareTutorialPacket
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923
import net.minecraft.class_9280
import net.minecraft.class_9334

/**
 * Client mirror of [DaycareTutorialPacket]. It feeds the waypoint HUD, renders
 * the dialogue box over both tutorial screens, and draws the ghosted
 * ingredient guides in the practice cooking pot.
 */
object DaycareTutorialClient {

    /** Whether the tutorial is running, as last reported by the server. */
    var active = false
        /**
         * Only the handlers in register() write this, so readers elsewhere cannot clear it by
         * accident.
         */
        private set

    /** True during the cooking lesson. */
    private var cooking = false

    /**
     * Both flags must be true, so a stale cooking flag has no effect once the tutorial stops being
     * active.
     */
    @JvmStatic
    fun isPracticeCooking(): Boolean = active && cooking

    /**
     * Ghost stacks for the practice recipe, drawn into the cooking pot's grid
     * in this order.
     */
    private val ingredients: List<class_1799> by lazy {
        // Order is load-bearing: the entry at index i is drawn into grid slot i + 1, so the three
        // milk buckets fill slots 1 to 3. Being lazy, the registry lookups run on first use, not
        // when the object loads.
        listOf(
            "minecraft:milk_bucket", "minecraft:milk_bucket", "minecraft:milk_bucket",
            "minecraft:honey_bottle", "cobblemon:vivichoke", "minecraft:honey_bottle",
            "cobblemon:hearty_grains", "cobblemon:hearty_grains", "cobblemon:hearty_grains",
        ).map {
            class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(it)))
        }
    }

    /** The ghost stack drawn in the slot after the ingredients, with custom model data 2248. */
    private val berry: class_1799 by lazy {
        // Appended after the nine ingredients, this stack lands in slot 10.
        class_1799(class_1802.field_8407).apply {
            method_57379(class_9334.field_49637, class_9280(2248))
        }
    }

    fun register() {
        ClientPlayNetworking.registerGlobalReceiver(DaycareTutorialPacket.ID) { payload, _ ->
            active = payload.active
            // Each packet carries the whole state, so fields are replaced rather than merged and
            // the latest packet always wins.
            cooking = payload.cooking
            RaidCompassHud.tutorialTarget = payload.target
        }
        // Any disconnect mid-tutorial must not leave the dialogue latched.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            active = false
            cooking = false
            // Clearing the target here stops the compass from keeping a waypoint from the world
            // that was just left.
            RaidCompassHud.tutorialTarget = null
        }
        // Draw the dialogue over the cooking pot screen as well.
        ScreenEvents.AFTER_INIT.register { _, screen, _, _ ->
            if (screen is CookingPotScreen) {
                // This attaches to every cooking pot screen, including ones opened outside the
                // tutorial; renderDialogue does the filtering.
                ScreenEvents.afterRender(screen).register { _, g, _, _, tick ->
                    renderDialogue(screen, g, tick)
                }
            }
        }
    }

    /**
     * True when the tutorial shows its dialogue on this screen: the daycare
     * screen, or the cooking pot during the cooking lesson.
     */
    fun hostsDialogue(screen: class_437?): Boolean = active &&
        (screen is DaycareScreen || (cooking && screen is CookingPotScreen))

    /** The dialogue box (no-op unless both dialogue state and a host are set). */
    fun renderDialogue(screen: class_437, g: class_332, tick: Float) {
        // Returning before the push keeps the matrix stack untouched when nothing is drawn.
        if (!hostsDialogue(screen) || !DialogueHudState.active) return
        // The pop sits in finally, so an exception inside the renderer cannot leave the stack
        // unbalanced.
        g.method_51448().method_22903()
        try {
            // Lift the box above the screen's own contents.
            g.method_51448().method_22904(0.0, 0.0, 600.0)
            DialogueHudRenderer.render(g, tick, bottomMargin = 8)
        } finally {
            g.method_51448().method_22909()
        }
    }

    /** Tints the ingredient guides into every still-empty slot of the pot's grid. */
    @JvmStatic
    fun drawIngredients(screen: CookingPotScreen, g: class_332) {
        // The cast throws ClassCastException unless the screen implements the accessor interface.
        val origin = screen as DaycareTutorialScreenAccessor
        // This dark, semi-transparent tint (0.07 for each colour channel, 0.55 alpha) applies to
        // every item drawn until it is reset.
        g.method_51422(0.07f, 0.07f, 0.07f, 0.55f)
        try {
            (ingredients + berry).forEachIndexed { index, ingredient ->
                val slot = screen.method_17577().field_7761[index + 1]
                // A real item in a slot hides that slot's guide. For example, once a honey bottle
                // is placed in slot 4, its ghost is no longer drawn.
                if (!slot.method_7681()) {
                    // Slot coordinates are relative to the container, so the screen's left and top
                    // edges are added to reach screen space.
                    g.method_51445(
                        ingredient,
                        origin.daycareTutorialLeft() + slot.field_7873,
                        origin.daycareTutorialTop() + slot.field_7872,
                    )
                }
            }
        } finally {
            // This is in finally, so drawing that comes later is never left tinted, even if an
            // item render fails.
            g.method_51422(1f, 1f, 1f, 1f)
        }
    }
}
