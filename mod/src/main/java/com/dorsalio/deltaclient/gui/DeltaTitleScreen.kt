/*
 * Builds a title menu whose widgets are placed relative to the horizontal centre, with an extra
 * icon button that connects straight to the Delta server. Its tooltip shows
 * DeltaServerStatus.onlinePlayers. Setup (method_25426) adds the widgets and stores the join
 * button in playButton, so method_25393 can refresh its tooltip on each call. Drawing
 * (method_25394) can run a one-time fade: the panorama from TitleScreenBackground.session fades in
 * over the first half of FADE_IN_TIME, and the widgets, logo, splash and label fade in over the
 * second half. The fading flag, fadeInStart and panoramaFade carry that state between draw calls.
 */
package com.dorsalio.deltaclient.gui

import com.cobblemon.mod.common.api.gui.blitk
import com.dorsalio.deltaclient.util.DeltaServerStatus
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_124
import net.minecraft.class_156
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_339
import net.minecraft.class_3532
import net.minecraft.class_407
import net.minecraft.class_412
import net.minecraft.class_4185
import net.minecraft.class_4189
import net.minecraft.class_426
import net.minecraft.class_429
import net.minecraft.class_437
import net.minecraft.class_4399
import net.minecraft.class_4749
import net.minecraft.class_500
import net.minecraft.class_526
import net.minecraft.class_639
import net.minecraft.class_7919
import net.minecraft.class_8082
import net.minecraft.class_8519
import net.minecraft.class_8662

/**
 * When fading starts true, the first draw call stamps fadeInStart. The flag is cleared once the
 * fade completes, so each instance fades at most once.
 */
@Environment(EnvType.CLIENT)
class DeltaTitleScreen(private var fading: Boolean = false) : class_437(TITLE) {

    /**
     * Fetched only when null, so later setup calls keep the same splash.
     */
    private var splash: class_8519? = null
    /**
     * Stays null until setup runs, and method_25393 does nothing while it is null.
     */
    private var playButton: class_8662? = null
    private var realmsNotificationsScreen: class_4399? = null
    /**
     * Alpha handed to the panorama draw: it ramps from 0 to 1 in the first half of a fade and is 1
     * otherwise.
     */
    private var panoramaFade = 1.0f
    /**
     * Uses the same clock as class_156.method_658 and is divided through FADE_IN_TIME; 0 means the
     * fade has not started yet.
     */
    private var fadeInStart: Long = 0

    companion object {
        private val TITLE: class_2561 = class_2561.method_43471("narrator.screen.title")
        /**
         * elapsed / FADE_IN_TIME is the fade progress, and any value above 1 ends the fade.
         */
        private const val FADE_IN_TIME = 2000.0f
        private const val DISCORD_URL = "https://discord.example/invite"
        private val JOIN_NARRATION: class_2561 = class_2561.method_43470("Play on Cobblemon Delta")
        private val JOIN_ICON = class_2960.method_60654("delta:play")
        private val DELTA_LOGO = class_2960.method_60654("delta:textures/gui/logo.png")
        /**
         * The logo is centred horizontally: on a screen 428 wide, x = 214 - 128 = 86.
         */
        private const val LOGO_WIDTH = 256
        private const val LOGO_HEIGHT = 44
        private const val LOGO_Y = 30
    }

    /**
     * Rebuilds the tooltip on every call, so the player count follows DeltaServerStatus without
     * re-running setup.
     */
    override fun method_25393() {
        val button = playButton ?: return
        button.method_47400(playButtonTooltip())
    }

    override fun method_25421(): Boolean = false

    override fun method_25422(): Boolean = false

    override fun method_25426() {
        if (splash == null) {
            splash = field_22787!!.method_18095().method_18174()
        }

        // Every row hangs off buttonY. With a height of 240, buttonY = 108, the three 24-high rows
        // sit at 108, 132 and 156, and the bottom row sits at 108 + 84 = 192.
        val buttonY = field_22790 / 4 + 48
        createNormalMenuOptions(buttonY, 24)

        val spriteButton1 = method_37063(class_8082.method_48592(20, {
            field_22787!!.method_1507(
                class_426(
                    this,
                    field_22787!!.field_1690,
                    field_22787!!.method_1526()
                )
            )
        }, true)) as class_8662
        // Bottom row: 20-wide icon buttons at centre-124 and centre+104, and 98-wide buttons at
        // centre-100 and centre+2, which leaves 4-pixel gaps between them.
        spriteButton1.method_48229(field_22789 / 2 - 124, buttonY + 72 + 12)

        method_37063(class_4185.method_46430(class_2561.method_43471("menu.options")) {
            field_22787!!.method_1507(class_429(this, field_22787!!.field_1690))
        }.method_46434(field_22789 / 2 - 100, buttonY + 72 + 12, 98, 20).method_46431())

        method_37063(class_4185.method_46430(class_2561.method_43471("menu.quit")) {
            field_22787!!.method_1592()
        }.method_46434(field_22789 / 2 + 2, buttonY + 72 + 12, 98, 20).method_46431())

        val spriteButton2 = method_37063(class_8082.method_48594(20, {
            field_22787!!.method_1507(class_4189(this, field_22787!!.field_1690))
        }, true)) as class_8662
        spriteButton2.method_48229(field_22789 / 2 + 104, buttonY + 72 + 12)

        // Placed at centre+104 on the second row, 4 pixels right of the 200-wide multiplayer
        // button that ends at centre+100.
        val deltaButton = method_37063(
            class_8662.method_52723(JOIN_NARRATION, { joinDeltaServer() }, true)
                .method_52725(20)
                .method_52727(JOIN_ICON, 15, 15)
                .method_52724()
        ) as class_8662
        deltaButton.method_48229(field_22789 / 2 + 104, buttonY + 24)
        // Set here as well, so the tooltip exists before method_25393 first runs.
        deltaButton.method_47400(playButtonTooltip())
        playButton = deltaButton
    }

    private fun joinDeltaServer() {
        val address = class_639.method_2950("play.mc-server.example")
        // Connects with the stored DeltaServerStatus.serverData; the address is parsed again on
        // each click.
        class_412.method_36877(this, field_22787!!, address, DeltaServerStatus.serverData, false, null)
    }

    /**
     * An unknown count (null) and 0 share the generic text, 1 uses the singular, and 5 gives "Join
     * 5 other players!".
     */
    private fun playButtonTooltip(): class_7919 {
        val playerCount = DeltaServerStatus.onlinePlayers
        val text = when {
            playerCount == null -> "Join Cobblemon Delta!"
            playerCount == 0 -> "Join Cobblemon Delta!"
            playerCount == 1 -> "Join 1 other player!"
            else -> "Join $playerCount other players!"
        }
        return class_7919.method_47407(class_2561.method_43470(text).method_27692(class_124.field_1060))
    }

    private fun createNormalMenuOptions(y: Int, rowHeight: Int) {
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.singleplayer")) {
            field_22787!!.method_1507(class_526(this))
        }.method_46434(field_22789 / 2 - 100, y, 200, 20).method_46431())

        // A non-null reason disables the multiplayer button and becomes its tooltip.
        val multiplayerDisabledReason = getMultiplayerDisabledReason()
        val enabled = multiplayerDisabledReason == null
        val tooltip = multiplayerDisabledReason?.let { class_7919.method_47407(it) }
        val multiplayerButton = method_37063(class_4185.method_46430(class_2561.method_43471("menu.multiplayer")) {
            // field_21840 picks the screen that opens: class_500 when it is set, class_4749
            // otherwise.
            val screen: class_437 = if (field_22787!!.field_1690.field_21840) {
                class_500(this)
            } else {
                class_4749(this)
            }
            field_22787!!.method_1507(screen)
        }.method_46434(field_22789 / 2 - 100, y + rowHeight * 1, 200, 20).method_46436(tooltip).method_46431()) as class_4185
        multiplayerButton.field_22763 = enabled

        method_37063(class_4185.method_46430(
            class_2561.method_43470("Discord"),
            class_407.method_49625(this, DISCORD_URL)
        ).method_46434(field_22789 / 2 - 100, y + rowHeight * 2, 200, 20).method_46431())
    }

    /**
     * Checked in order. The first check returning true means no reason. The second returns the
     * banned-name text. Otherwise the ban details decide: none gives the generic text, an expiry
     * gives the temporary text, and no expiry gives the permanent text.
     */
    private fun getMultiplayerDisabledReason(): class_2561? {
        if (field_22787!!.method_29043()) {
            return null
        }
        if (field_22787!!.method_53518()) {
            return class_2561.method_43471("title.multiplayer.disabled.banned.name")
        }
        val banDetails = field_22787!!.method_44647()
        return when (banDetails) {
            null -> class_2561.method_43471("title.multiplayer.disabled")
            else -> if (banDetails.expires() != null) {
                class_2561.method_43471("title.multiplayer.disabled.banned.temporary")
            } else {
                class_2561.method_43471("title.multiplayer.disabled.banned.permanent")
            }
        }
    }

    override fun method_25394(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Stamped on the first draw, so the fade is timed from when the screen is first drawn.
        if (fadeInStart == 0L && fading) {
            fadeInStart = class_156.method_658()
        }

        var fadeAmount = 1.0f
        if (fading) {
            // With progress 0.25, panoramaFade is 0.5. At 0.5 the panorama is at 1 and the widgets
            // are at 0. At 0.75, fadeAmount is 0.5.
            val elapsed = (class_156.method_658() - fadeInStart) / FADE_IN_TIME
            // Once past the duration, fadeAmount keeps its default of 1, and fadeWidgets(1)
            // restores full alpha one last time.
            if (elapsed > 1.0f) {
                fading = false
                panoramaFade = 1.0f
            } else {
                val progress = class_3532.method_15363(elapsed, 0.0f, 1.0f)
                fadeAmount = class_3532.method_37958(progress, 0.5f, 1.0f, 0.0f, 1.0f)
                panoramaFade = class_3532.method_37958(progress, 0.0f, 0.5f, 0.0f, 1.0f)
            }
            fadeWidgets(fadeAmount)
        }

        // Drawn before the early return, so the background appears even while everything else is
        // hidden.
        method_57728(guiGraphics, partialTick)
        // Moves the fade into the top byte of a packed colour, which the splash and the label
        // below share.
        val alpha = class_3532.method_15386(fadeAmount * 255.0f) shl 24
        // Nothing else is drawn while the fade alpha is still too low to be visible
        if (alpha and -67108864 == 0) {
            return
        }

        // Draws the child widgets, which fadeWidgets has already given this frame's alpha.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick)
        blitk(
            matrixStack = guiGraphics.method_51448(),
            texture = DELTA_LOGO,
            x = field_22789 / 2 - LOGO_WIDTH / 2,
            y = LOGO_Y,
            height = LOGO_HEIGHT,
            width = LOGO_WIDTH,
            alpha = fadeAmount
        )

        // The splash is drawn only if one was fetched and the option tested here is false.
        if (splash != null && !field_22787!!.field_1690.method_54581().method_41753()) {
            splash?.method_51453(guiGraphics, field_22789, field_22793, alpha)
        }

        // Labels the session background in the bottom-left corner, 10 pixels above the bottom
        // edge, using the fade alpha ORed into the colour.
        val backgroundName = TitleScreenBackground.session.displayName
        guiGraphics.method_25303(
            field_22793,
            backgroundName,
            2,
            field_22790 - 10,
            16777215 or alpha
        )
    }

    /**
     * Only class_339 children take an alpha; other children are left unchanged.
     */
    private fun fadeWidgets(alpha: Float) {
        for (child in method_25396()) {
            if (child is class_339) {
                child.method_25350(alpha)
            }
        }
    }

    /**
     * Left empty: the only background is the panorama, which method_25394 draws through
     * method_57728.
     */
    override fun method_25420(guiGraphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {}

    override fun method_57728(guiGraphics: class_332, partialTick: Float) {
        // Passes panoramaFade, so the background ramps in during the first half of a fade.
        TitleScreenBackground.session.panorama.method_3317(guiGraphics, field_22789, field_22790, panoramaFade, partialTick)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25432() {
        realmsNotificationsScreen?.method_25432()
    }

    override fun method_49589() {
        super.method_49589()
        realmsNotificationsScreen?.method_49589()
    }
}
