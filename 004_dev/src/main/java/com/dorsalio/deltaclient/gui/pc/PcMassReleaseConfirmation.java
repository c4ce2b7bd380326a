/*
 * Models the confirmation modal for a mass release. It places the Yes and No buttons from the
 * screen size, times a press-and-hold on Yes, and draws a dimmed backdrop, a summary panel and the
 * two buttons. Each frame the caller polls holdProgress with the mouse state and passes the
 * returned fraction to render, which turns it into shading on Yes. A hold begins only when
 * startHold records its start time. That timestamp is the only mutable state, and -1 means no hold
 * is running.
 */
package com.dorsalio.deltaclient.gui.pc;

import com.cobblemon.mod.common.client.CobblemonResources;
import com.dorsalio.deltaclient.gui.ultraspace.UltraSpaceTheme;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;

final class PcMassReleaseConfirmation {
    private static final long HOLD_MILLIS = 3000L;

    private static final int MIN_BACKGROUND_WIDTH = 144;
    private static final int BACKGROUND_HEIGHT = 82;
    private static final int HORIZONTAL_PADDING = 10;
    private static final class_2960 CONFIRM_TEXTURE = class_2960.method_60655(
            "cobblemon",
            "textures/gui/pc/pc_release_button_confirm.png"
    );

    private final int width;
    private final int height;
    final ButtonBounds yes;
    final ButtonBounds no;
    private long holdStarted = -1L;

    PcMassReleaseConfirmation(int width, int height) {
        this.width = width;
        this.height = height;
        // Both buttons are 30x13 and sit 17 px below the centre, with a 6 px gap between them. On
        // a 320x240 screen, Yes spans x 127–156 and No spans x 163–192, and both start at y 137.
        yes = new ButtonBounds(width / 2 - 33, height / 2 + 17, 30, 13);
        no = new ButtonBounds(width / 2 + 3, height / 2 + 17, 30, 13);
    }

    void startHold(long now) {
        holdStarted = now;
    }

    void cancelHold() {
        holdStarted = -1L;
    }

    /**
     * Releasing the button or moving off Yes on any frame resets the timer, so a hold restarts
     * from zero instead of resuming. For example, a hold started at 1000 ms reads 1500/3000 = 0.5
     * at 2500 ms, and any time after 4000 ms is capped at 1.0.
     */
    float holdProgress(int mouseX, int mouseY, boolean holding, long now) {
        if (!holding || !yes.contains(mouseX, mouseY)) {
            cancelHold();
        }
        return holdStarted < 0L ? 0.0F : Math.min(1.0F, (now - holdStarted) / (float) HOLD_MILLIS);
    }

    void render(
            class_332 ctx,
            int mouseX,
            int mouseY,
            int releaseCount,
            int protectedCount,
            float progress
    ) {
        int centerX = width / 2;
        int centerY = height / 2;
        class_327 font = class_310.method_1551().field_1772;
        // With nothing to release, the title switches to the "none" message, the hold hint is
        // hidden, and Yes is drawn grey and fully shaded.
        boolean canRelease = releaseCount > 0;
        class_2561 title = summaryFont(canRelease
                ? class_2561.method_43469("deltaclient.pc.mass_release.confirm", releaseCount)
                : class_2561.method_43471("deltaclient.pc.mass_release.none")
        ).method_27692(class_124.field_1067);
        // Lines that are not shown become empty components, so the width measurement below can
        // treat all three lines the same way.
        class_2561 protectedMessage = protectedCount > 0
                ? summaryFont(class_2561.method_43469("deltaclient.pc.mass_release.protected", protectedCount))
                : class_2561.method_43473();
        class_2561 holdHint = canRelease
                ? summaryFont(class_2561.method_43471("deltaclient.pc.mass_release.hold"))
                : class_2561.method_43473();
        int textWidth = Math.max(
                font.method_27525(title),
                Math.max(font.method_27525(protectedMessage), font.method_27525(holdHint))
        );
        // The panel fits the widest line plus 10 px on each side, but is never narrower than 144.
        // A 150 px line gives 170, while a 100 px line stays at 144.
        int backgroundWidth = Math.max(MIN_BACKGROUND_WIDTH, textWidth + HORIZONTAL_PADDING * 2);

        // Translucent black covers the whole screen first, so the centred 82 px-tall panel is
        // drawn over a dimmed PC.
        ctx.method_25294(0, 0, width, height, 0x99000000);
        UltraSpaceTheme.INSTANCE.buttonBacking(ctx, new UltraSpaceTheme.Rect(
                centerX - backgroundWidth / 2,
                centerY - BACKGROUND_HEIGHT / 2,
                backgroundWidth,
                BACKGROUND_HEIGHT
        ), true, false, false, null);
        // Rows are placed relative to the centre: the title 31 px above, the protected count 15 px
        // above, the hold hint 1 px below, and the buttons 17 px below. All of them fall inside
        // the panel, which reaches 41 px above and below the centre.
        ctx.method_27534(font, title, centerX, centerY - 31, 0xFFFFFF);
        if (protectedCount > 0) {
            ctx.method_27534(font, protectedMessage, centerX, centerY - 15, 0xFFE4A5);
        }
        if (canRelease) {
            ctx.method_27534(font, holdHint, centerX, centerY + 1, 0xFFFFFF);
        }

        // The shade covers the part of Yes that is not yet filled. Progress 0.5 gives ceil(13 *
        // 0.5) = 7 px, and 1.0 gives 0. Progress of exactly 0 is special-cased to no shade, so an
        // idle Yes looks normal until a hold starts.
        int shadedHeight = progress == 0.0F ? 0 : (int) Math.ceil(yes.height * (1.0F - progress));
        drawButton(
                ctx,
                yes,
                "cobblemon.ui.generic.yes",
                canRelease && yes.contains(mouseX, mouseY),
                canRelease ? shadedHeight : yes.height,
                canRelease ? 0xFFFFFF : 0xA0A0A0
        );
        // No is never shaded and always highlights on hover, so the player can back out even when
        // nothing can be released.
        drawButton(ctx, no, "cobblemon.ui.generic.no", no.contains(mouseX, mouseY), 0, 0xFFFFFF);
    }

    /**
     * Every line and button label goes through this, so all text uses Cobblemon's large default
     * font.
     */
    private static class_5250 summaryFont(class_5250 text) {
        return text.method_27694(style -> style.method_27704(
                CobblemonResources.INSTANCE.getDEFAULT_LARGE()
        ));
    }

    private static void drawButton(
            class_332 ctx,
            ButtonBounds button,
            String translationKey,
            boolean hovered,
            int shadedHeight,
            int textColor
    ) {
        // The texture is read as a 30x26 sheet with two stacked states. Hovering takes the lower
        // 13 rows; otherwise the upper 13 are used.
        ctx.method_25290(
                CONFIRM_TEXTURE,
                button.x,
                button.y,
                0,
                hovered ? button.height : 0,
                button.width,
                button.height,
                button.width,
                button.height * 2
        );
        // The shade is drawn from the button's top edge down, so as progress rises the unshaded
        // strip grows upward from the bottom.
        if (shadedHeight > 0) {
            ctx.method_25294(
                    button.x,
                    button.y,
                    button.x + button.width,
                    button.y + shadedHeight,
                    0x99000000
            );
        }
        // (13 - 8) / 2 = 2 places the label 2 px below the button top, centred horizontally.
        ctx.method_27534(
                class_310.method_1551().field_1772,
                summaryFont(class_2561.method_43471(translationKey)).method_27692(class_124.field_1067),
                button.x + button.width / 2,
                button.y + (button.height - 8) / 2,
                textColor
        );
    }

    record ButtonBounds(int x, int y, int width, int height) {
        boolean contains(double mouseX, double mouseY) {
            // The right and bottom edges are excluded, so two rectangles that touch never both
            // claim the shared border pixel.
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }
    }
}
