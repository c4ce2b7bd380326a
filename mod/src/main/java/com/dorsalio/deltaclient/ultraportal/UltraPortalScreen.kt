/*
 * Shows a client screen for one portal prompt. It offers link, begin/restart or cancel actions
 * depending on whether the prompt is linked, whether it can link, whether a request is pending and
 * whether the player is in minecraft:overworld. A button press goes through
 * UltraPortalClient.sendAction, and a successful send starts a 100-tick wait that disables the
 * action buttons until the wait runs out or update brings a new prompt. Each tick also watches the
 * countdown derived from pendingExpiresAt and calls method_41843 once when it reaches zero.
 */
package com.dorsalio.deltaclient.ultraportal

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_4185
import net.minecraft.class_437
import net.minecraft.class_5244

@Environment(EnvType.CLIENT)
class UltraPortalScreen(private var prompt: UltraPortalPrompt) : class_437(
    class_2561.method_43471("screen.delta.ultra_portal.title"),
) {
    /**
     * Ticks left before a sent action is reported as timed out; any nonzero value disables the
     * action buttons built in addAction.
     */
    private var waitingTicks = 0
    /**
     * Status set by this screen itself; while non-null it is drawn in place of prompt.status.
     */
    private var localStatus: class_2561? = null
    /**
     * Starts at -1 so that the first tick only records a value and never counts as a change from
     * pending to expired.
     */
    private var lastRemainingSeconds = -1L

    val portalId: String
        get() = prompt.id

    /**
     * Clears the wait and the local status along with the prompt, so a new prompt re-enables the
     * action buttons.
     */
    fun update(next: UltraPortalPrompt) {
        prompt = next
        waitingTicks = 0
        localStatus = null
        method_41843()
    }

    /**
     * Rounds up to whole seconds and never goes below zero: 1500 ms left gives (1500 + 999) / 1000
     * = 2, 1 ms gives 1, and a time already past gives 0.
     */
    private fun remainingSeconds(): Long =
        ((prompt.pendingExpiresAt - System.currentTimeMillis() + 999L) / 1000L).coerceAtLeast(0L)

    override fun method_25426() {
        val x = field_22789 / 2
        val y = field_22790 / 2 + 26
        val hasPending = remainingSeconds() > 0L
        val inOverworld = field_22787?.field_1687?.method_27983()?.method_29177()?.toString() == "minecraft:overworld"

        // A linked prompt gets only the close button. Otherwise link wins when it is allowed and a
        // request is live, begin appears only in the overworld, and begin turns into restart while
        // a request is pending.
        if (!prompt.linked) {
            if (prompt.canLink && hasPending) {
                addAction("link", "screen.delta.ultra_portal.link", y)
            } else if (inOverworld) {
                addAction("begin", if (hasPending) "screen.delta.ultra_portal.restart" else "screen.delta.ultra_portal.begin", y)
            }
            if (hasPending) addAction("cancel", "screen.delta.ultra_portal.cancel", y + 24)
        }

        method_37063(
            class_4185.method_46430(class_5244.field_24334) { method_25419() }
                .method_46434(x - 100, y + 52, 200, 20)
                .method_46431(),
        )
    }

    /**
     * The click handler stores a waiting or an unavailable status depending on what sendAction
     * returns. The enabled flag is read from waitingTicks when the button is built, not when it is
     * clicked.
     */
    private fun addAction(action: String, label: String, y: Int) {
        val button = class_4185.method_46430(class_2561.method_43471(label)) {
            localStatus = if (UltraPortalClient.sendAction(prompt.id, action)) {
                waitingTicks = 100
                class_2561.method_43471("screen.delta.ultra_portal.waiting")
            } else {
                class_2561.method_43471("screen.delta.ultra_portal.unavailable")
            }
            method_41843()
        }.method_46434(field_22789 / 2 - 100, y, 200, 20).method_46431()
        button.field_22763 = waitingTicks == 0
        method_37063(button)
    }

    override fun method_25393() {
        // Closes the screen once the world or the player is gone.
        if (field_22787?.field_1687 == null || field_22787?.field_1724 == null) {
            method_25419()
            return
        }
        if (waitingTicks > 0) {
            waitingTicks--
            if (waitingTicks == 0) {
                localStatus = class_2561.method_43471("screen.delta.ultra_portal.timeout")
                method_41843()
            }
        }
        val remaining = remainingSeconds()
        if (remaining != lastRemainingSeconds) {
            // Only a change from positive to zero calls method_41843, so the buttons tied to the
            // expired request are chosen again; any other change just updates the stored value.
            val wasPending = lastRemainingSeconds > 0L
            lastRemainingSeconds = remaining
            if (wasPending && remaining == 0L) method_41843()
        }
    }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTicks: Float) {
        if (field_22787?.field_1687 == null) graphics.method_25294(0, 0, field_22789, field_22790, -15725795)
        super.method_25394(graphics, mouseX, mouseY, partialTicks)

        val x = field_22789 / 2
        graphics.method_27534(field_22793, field_22785, x, field_22790 / 2 - 86, 0xFFFFFF)

        // Uses the same branch order as method_25426, so the text matches the buttons on offer.
        val description = when {
            prompt.linked -> class_2561.method_43471("screen.delta.ultra_portal.linked")
            prompt.canLink && remainingSeconds() > 0L -> class_2561.method_43471("screen.delta.ultra_portal.target")
            remainingSeconds() > 0L -> class_2561.method_43471("screen.delta.ultra_portal.travel")
            field_22787?.field_1687?.method_27983()?.method_29177()?.toString() == "minecraft:overworld" ->
                class_2561.method_43471("screen.delta.ultra_portal.start")
            else -> class_2561.method_43471("screen.delta.ultra_portal.no_pending")
        }
        drawWrapped(graphics, description, field_22790 / 2 - 66, 0xC7C1D9)

        val remaining = remainingSeconds()
        if (remaining > 0L && !prompt.linked) {
            // Minutes, then seconds padded to two digits: 125 seconds shows as 2:05.
            val timer = "%d:%02d".format(remaining / 60, remaining % 60)
            graphics.method_27534(
                field_22793,
                class_2561.method_43469("screen.delta.ultra_portal.expires", timer),
                x,
                field_22790 / 2 - 24,
                0xD7BFFF,
            )
        }

        (localStatus ?: prompt.status.takeIf(String::isNotBlank)?.let { class_2561.method_43470(it) })?.let {
            drawWrapped(graphics, it, field_22790 / 2 - 8, 0xFFFFFF)
        }
    }

    private fun drawWrapped(graphics: class_332, text: class_2561, y: Int, color: Int) {
        field_22793.method_1728(text, minOf(360, field_22789 - 32)).take(3).forEachIndexed { line, component ->
            graphics.method_35719(field_22793, component, field_22789 / 2, y + line * 10, color)
        }
    }

    override fun method_25421(): Boolean = false
}
