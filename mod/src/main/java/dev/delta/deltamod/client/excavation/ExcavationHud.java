/*
 * Shows a short-lived excavation HUD that the server drives with payloads. It has three parts: a
 * stability bar with a growing crack and falling chips, a panel describing the block the player
 * aims at, and coloured particle rings in the world. accept starts or updates a single session
 * held in static fields. A client tick smooths the shown stability, ages the chips and clears
 * everything once isActive fails. render draws both widgets every frame under a scale taken from
 * the screen size. The drawing helpers share the static alpha, and all times come from
 * class_156.method_658().
 */
package dev.delta.deltamod.client.excavation;

import com.mojang.blaze3d.systems.RenderSystem;
import com.dorsalio.deltaclient.util.SmallCapsKt;

import dev.delta.deltamod.world.excavation.ExcavationHudPayload;
import dev.delta.deltamod.world.ore.CaveOreMaterials;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2390;
import net.minecraft.class_243;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_5348;
import net.minecraft.class_638;

import org.joml.Vector3f;

/**
 * Short-lived HUD feedback for the excavation feature.
 */
public final class ExcavationHud {
    private static final String ROOT = "textures/gui/excavation/";
    /**
     * Style naming the delta:excavation_find font, used both to draw text and to measure the sign
     * width, so the two agree.
     */
    private static final class_2583 FIND_TEXT_STYLE = class_2583.field_24360
        .method_27704(class_2960.method_60655("delta", "excavation_find"));
    private static final int PROGRESS_WIDTH = 236;
    private static final int PROGRESS_HEIGHT = 38;
    private static final int FIND_WIDTH = 204;
    private static final int FIND_HEIGHT = 50;
    private static final int FIND_LINE_SPACING = 12;
    private static final float FIND_FRAME_OPACITY = 0.84F;
    private static final long FIND_LINGER_MS = 350L;
    private static final long FIND_FADE_MS = 150L;
    private static final int INK = 0xFF34281F;
    private static final int RARITY_COLOR = 0xFFDBBB76;
    private static final int STABILITY_COLOR = 0xFFC1C1C1;
    /**
     * Vertical offsets for 17 evenly spaced points along the crack; drawCrack blends neighbouring
     * pairs across the bar's width.
     */
    private static final int[] CRACK_HEIGHTS = {2, 4, -4, 2, -5, 3, -2, -6, 2, -3, 4, -4, 1, -5, 3, -1, 4};

    /**
     * Newest chips sit at the end; accept caps the list at 16 and the tick drops chips older than
     * 850 units.
     */
    private static final List<Chip> CHIPS = new ArrayList<>();
    /**
     * Latest payload of the open session, or null when no HUD is shown; its id and sequence decide
     * whether the next payload opens a session, updates this one or is dropped.
     */
    private static ExcavationHudPayload state;
    private static class_2338 targetPosition;
    private static Find shownFind;
    private static long lastFindAt;
    /**
     * The client.field_1687 value captured when the session opened; isActive requires it to be
     * unchanged.
     */
    private static class_638 owner;
    private static long receivedAt;
    private static long openedAt;
    private static long effectAt;
    /**
     * Updated each tick from its own value and state.stability() with factor 0.30, and set
     * straight to the payload value when a session opens.
     */
    private static float shownStability;
    /**
     * Opacity for the frame in progress: render sets it and resets it to 1 afterwards, and sprite
     * and applyAlpha read it.
     */
    private static float alpha = 1.0F;

    private ExcavationHud() {
    }

    /**
     * Every condition must hold: an open session, client.field_1687 still equal to owner, a
     * field_1724 that passes method_5805 and fails method_7325, a matching dimension, method_5707
     * to the origin at most 48 squared (2304), and a last payload no older than 4000 units.
     */
    public static boolean isActive() {
        class_310 client = class_310.method_1551();
        return state != null && owner != null && client.field_1687 == owner && client.field_1724 != null
            && client.field_1724.method_5805() && !client.field_1724.method_7325()
            && client.field_1687.method_27983().method_29177().equals(state.dimension())
            && client.field_1724.method_5707(class_243.method_24953(state.origin())) <= 48.0 * 48.0
            && class_156.method_658() - receivedAt <= 4_000L;
    }

    public static void init() {
        // Plain payloads carry no position, so refreshFind accepts any aimed block; Aimed payloads
        // limit it to their position.
        ClientPlayNetworking.registerGlobalReceiver(ExcavationHudPayload.TYPE, (payload, context) -> accept(payload, null));
        ClientPlayNetworking.registerGlobalReceiver(ExcavationHudPayload.Aimed.TYPE, (aimed, context) ->
            accept(aimed.hud(), aimed.position()));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> clear());
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (state == null) {
                return;
            }
            // Expiry happens here: once payloads stop for over 4000 units or the player leaves
            // range, the next tick clears the session.
            if (!isActive()) {
                clear();
                return;
            }
            if (!client.method_1493()) {
                // Skipped while client.method_1493() is true, so the displayed value holds still
                // then.
                shownStability = class_3532.method_16439(0.30F, shownStability, state.stability());
            }
            CHIPS.removeIf(chip -> class_156.method_658() - chip.born > 850L);
        });
    }

    private static void clear() {
        state = null;
        targetPosition = null;
        shownFind = null;
        owner = null;
        CHIPS.clear();
    }

    private static void accept(ExcavationHudPayload payload, class_2338 position) {
        class_310 client = class_310.method_1551();
        // Payloads are ignored unless a living player is in CaveOreMaterials.DIMENSION and the
        // payload names that same dimension.
        if (client.field_1687 == null || client.field_1724 == null || !client.field_1724.method_5805()
            || !client.field_1687.method_27983().method_29177().equals(CaveOreMaterials.DIMENSION)
            || !payload.dimension().equals(client.field_1687.method_27983().method_29177())) {
            return;
        }
        if (payload.closed()) {
            // A close message ends only the session with the matching id; one for another id is
            // ignored.
            if (state != null && state.id().equals(payload.id())) {
                clear();
            }
            return;
        }
        long now = class_156.method_658();
        // A session is new when none is open, the world object changed, or the id differs.
        boolean fresh = state == null || owner != client.field_1687 || !state.id().equals(payload.id());
        // Within one session a lower sequence is stale and dropped; an equal sequence is accepted
        // and only refreshes receivedAt and the target.
        if (!fresh && payload.sequence() < state.sequence()) {
            return;
        }
        if (fresh) {
            // Clearing first discards the previous session's chips and shown find, and
            // shownStability jumps to the new value instead of animating from the old one.
            clear();
            owner = client.field_1687;
            shownStability = payload.stability();
            openedAt = now;
            effectAt = 0L;
        } else {
            // Each drop in stability adds four chips: x from one method_43057 draw, and velocity
            // from another as draw × 28 − 14, so a draw of 0.5 gives no drift.
            if (payload.stability() < state.stability()) {
                for (int i = 0; i < 4; i++) {
                    CHIPS.add(new Chip(client.field_1687.field_9229.method_43057(),
                        client.field_1687.field_9229.method_43057() * 28.0F - 14.0F, now));
                }
                while (CHIPS.size() > 16) {
                    CHIPS.removeFirst();
                }
            }
            // A repeated sequence never replays the effect, and effect 0 means no effect.
            if (payload.sequence() != state.sequence() && payload.effect() != 0) {
                effectAt = now;
                worldEffect(client, payload);
            }
        }
        state = payload;
        // Overwritten on every accepted payload, so a plain payload after an Aimed one lifts the
        // position limit.
        targetPosition = position;
        receivedAt = now;
    }

    private static void worldEffect(class_310 client, ExcavationHudPayload payload) {
        class_243 at = class_243.method_24953(payload.effectPos());
        // Particles are skipped when method_5707 to the effect point exceeds 32 squared (1024).
        if (client.field_1724.method_5707(at) > 32.0 * 32.0) {
            return;
        }
        Vector3f color = switch (payload.effect()) {
            case 2 -> new Vector3f(1.0F, 0.88F, 0.40F);
            case 3 -> new Vector3f(0.35F, 1.0F, 0.60F);
            case 4 -> new Vector3f(1.0F, 0.50F, 0.15F);
            default -> new Vector3f(0.85F, 0.70F, 1.0F);
        };
        // A ring of dust particles around the affected block.
        for (int i = 0, count = payload.effect() == 1 ? 4 : 14; i < count; i++) {
            double angle = i * Math.TAU / count;
            client.field_1687.method_8406(new class_2390(color, 0.65F),
                at.field_1352 + Math.cos(angle) * 0.55, at.field_1351 + 0.15, at.field_1350 + Math.sin(angle) * 0.55,
                0.0, 0.015, 0.0);
        }
    }

    public static void render(class_332 g) {
        class_310 client = class_310.method_1551();
        if (!isActive() || client.field_1755 != null || client.field_1690.field_1842) {
            return;
        }
        long now = class_156.method_658();
        // Fades in over 220 units after the session opened, with bounds 0 and 1.
        alpha = class_3532.method_15363((now - openedAt) / 220.0F, 0.0F, 1.0F);
        if (alpha <= 0.0F) {
            return;
        }
        // Scale is min(width/480, height/300), kept within 0.5 to 1. A 320×240 area gives 0.667,
        // and layout then works in a 480×360 space.
        float scale = Math.max(0.5F, Math.min(1.0F, Math.min(g.method_51421() / 480.0F, g.method_51443() / 300.0F)));
        int width = (int) (g.method_51421() / scale);
        int height = (int) (g.method_51443() / scale);
        g.method_51448().method_22903();
        g.method_51448().method_22905(scale, scale, 1.0F);
        try {
            drawStability(g, (width - PROGRESS_WIDTH) / 2, 12, now);
            // The find panel is centred horizontally, with its middle 106 units above the bottom
            // edge.
            drawTarget(g, client, (width - FIND_WIDTH) / 2, height - 106 - FIND_HEIGHT / 2, now);
            g.method_51452();
        } finally {
            g.method_51422(1.0F, 1.0F, 1.0F, 1.0F);
            g.method_51448().method_22909();
            alpha = 1.0F;
        }
    }

    private static void drawStability(class_332 g, int x, int y, long now) {
        sprite(g, "mining_progress.png", x, y, PROGRESS_WIDTH, PROGRESS_HEIGHT, PROGRESS_WIDTH, PROGRESS_HEIGHT);
        // The crack area is inset 9 units on each side and 19 down inside the bar, which gives 218
        // columns.
        int sx = x + 9;
        int sy = y + 19;
        int sw = PROGRESS_WIDTH - 18;
        // Example: shownStability 30 of maximum 40 gives damage 0.25, and drawCrack then shows
        // round(218 × 0.25) = 55 columns.
        float damage = class_3532.method_15363(1.0F - shownStability / state.maximum(), 0.0F, 1.0F);
        // The crack core takes the repair colour for 850 units after a new payload with effect 3.
        boolean repairing = effectAt > 0L && now - effectAt < 850L && state.effect() == 3;
        drawCrack(g, sx, sy, sw, damage, repairing);
        for (Chip chip : CHIPS) {
            float progress = (now - chip.born) / 1_000.0F;
            // Chips start at their fraction x along the crack, drift by velocity per 1000 units
            // and fall 42 × progress², which is 10.5 units below the bar at progress 0.5.
            sprite(g, "chip.png", (int) (sx + chip.x * sw + chip.velocity * progress),
                (int) (y + PROGRESS_HEIGHT + 1 + 42.0F * progress * progress), 5, 5, 16, 16);
        }
    }

    private static void drawCrack(class_332 g, int x, int y, int width, float damage, boolean repairing) {
        // Only the first visible columns are drawn, so the crack grows from the left as damage
        // rises.
        int visible = class_3532.method_15340(Math.round(width * damage), 0, width);
        for (int column = 0; column < visible; column++) {
            // Columns map onto the 16 gaps between CRACK_HEIGHTS points; with width 218, column
            // 217 gives along 16.
            float along = column / (float) (width - 1) * (CRACK_HEIGHTS.length - 1);
            // Capping segment at 15 keeps segment + 1 in bounds at the last column, where the
            // fraction is 1 and the height is CRACK_HEIGHTS[16].
            int segment = Math.min((int) along, CRACK_HEIGHTS.length - 2);
            int cy = y + Math.round(class_3532.method_16439(along - segment, CRACK_HEIGHTS[segment], CRACK_HEIGHTS[segment + 1]));
            // The last four columns are thinner, tapering the tip.
            int thickness = visible - column < 5 ? 1 : 2;
            int cx = x + column;
            // The dark band and light lower edge are drawn before the core, which then covers
            // their middle; reversing the order would hide the core.
            g.method_25294(cx, cy - thickness - 1, cx + 1, cy + thickness + 2, applyAlpha(0xFF77603D));
            g.method_25294(cx, cy + thickness, cx + 1, cy + thickness + 2, applyAlpha(0xFFE4CC94));
            g.method_25294(cx, cy - thickness, cx + 1, cy + thickness, applyAlpha(repairing ? 0xFF365B3C : 0xFF30291E));
        }
    }

    private static void refreshFind(class_310 client, long now) {
        ExcavationHudPayload.Target target = state.target();
        // Without a payload target or a class_3965 hit of type field_1332, lastFindAt is left
        // alone and drawTarget lets the panel fade.
        if (target == null || !(client.field_1765 instanceof class_3965 hit)
            || hit.method_17783() != class_239.class_240.field_1332) {
            return;
        }
        if (targetPosition != null && !targetPosition.equals(hit.method_17777())) {
            return;
        }
        class_2680 blockState = client.field_1687.method_8320(hit.method_17777());
        if (blockState.method_26215()) {
            return;
        }
        class_2248 block = blockState.method_26204();
        // The Find is replaced only when the block or the target changes.
        if (shownFind == null || shownFind.block() != block || !shownFind.target().equals(target)) {
            shownFind = new Find(target, block);
        }
        lastFindAt = now;
    }

    private static void drawTarget(class_332 g, class_310 client, int x, int y, long now) {
        refreshFind(client, now);
        if (shownFind == null) {
            return;
        }
        // Fully visible for 350 units after the last refresh, then a 150-unit fade: 425 units
        // after gives 0.5, and from 500 on the find is dropped.
        float visibility = 1.0F - class_3532.method_15363((now - lastFindAt - FIND_LINGER_MS) / (float) FIND_FADE_MS, 0.0F, 1.0F);
        if (visibility <= 0.0F) {
            shownFind = null;
            return;
        }
        float opacity = alpha * visibility;
        // Below four steps of 255 nothing would be visible.
        if (opacity < 0.015686275F) {
            return;
        }
        ExcavationHudPayload.Target target = shownFind.target();
        class_2248 block = shownFind.block();

        sprite(g, "find_bar.png", x, y, FIND_WIDTH, FIND_HEIGHT, FIND_WIDTH, FIND_HEIGHT, opacity * FIND_FRAME_OPACITY);
        g.method_51448().method_22903();
        try {
            // The item is scaled by 1.5 × visibility about (x + 24, panel middle), drawn at −8, −8
            // so it shrinks toward that point.
            g.method_51448().method_46416(x + 24, y + FIND_HEIGHT / 2, 0.0F);
            g.method_51448().method_22905(1.5F * visibility, 1.5F * visibility, 1.0F);
            g.method_51445(new class_1799(block), -8, -8);
        } finally {
            g.method_51448().method_22909();
        }

        String role = switch (target.role()) {
            case 1 -> "Common Reward";
            case 2 -> "Uncommon Reward";
            case 3 -> "Rare Reward";
            case 4 -> "Ore Cluster (3 Rare Rolls)";
            case 5 -> "Buried Treasure";
            case 6 -> "Restores Stability";
            case 7 -> "Clears Nearby Rock";
            default -> "";
        };
        // Role 0 shows the block's own name; every other role shows target.name().
        String name = target.role() == 0 ? block.method_9518().getString() : target.name();
        boolean hasRole = !role.isEmpty();
        int middleY = y + 21;
        // With a role, the rows sit at y + 9, y + 21 and y + 33; without one, the name and cost
        // rows sit at y + 15 and y + 27.
        int rowOffset = hasRole ? FIND_LINE_SPACING : FIND_LINE_SPACING / 2;
        text(g, SmallCapsKt.smallCaps(name), x + 46, middleY - rowOffset, INK, FIND_WIDTH - 56, opacity);
        if (hasRole) {
            text(g, SmallCapsKt.smallCaps(role), x + 46, middleY, RARITY_COLOR, FIND_WIDTH - 56, opacity);
        }
        int costY = middleY + rowOffset;
        int costX = x + 46;
        int costWidth = FIND_WIDTH - 56;
        // Role 7 puts a fracture icon before the cost row and shifts its text 15 units right.
        if (target.role() == 7) {
            sprite(g, "fracture.png", x + 45, costY - 2, 12, 12, 16, 16, opacity);
            costX += 15;
            costWidth -= 15;
        }
        // Cost 3 shows "-" then "3 Stability", cost −2 shows "+" then "2 Stability", and cost 0
        // shows just "0 Stability".
        int stabilityChange = -target.cost();
        if (stabilityChange != 0) {
            String sign = stabilityChange > 0 ? "+" : "-";
            text(g, sign, costX, costY + 1, STABILITY_COLOR, costWidth, opacity);
            int signWidth = client.field_1772.method_27525(class_2561.method_43470(sign).method_27696(FIND_TEXT_STYLE));
            costX += signWidth;
            costWidth -= signWidth;
        }
        // Restoration is never a penalty, so it never carries the weak qualifier.
        String cost = Math.abs(stabilityChange) + " Stability"
            + (target.role() != 6 && target.weak() ? " - Weak" : "");
        text(g, SmallCapsKt.smallCaps(cost), costX, costY, STABILITY_COLOR, costWidth, opacity);
    }

    private static void text(class_332 g, String text, int x, int y, int color, int width, float opacity) {
        class_327 font = class_310.method_1551().field_1772;
        // Trimmed to the available width rather than wrapped.
        class_5348 line = font.method_1714(class_2561.method_43470(text).method_27696(FIND_TEXT_STYLE), width);
        g.method_51430(font, class_2477.method_10517().method_30934(line), x, y, withOpacity(color, opacity), false);
    }

    private static int applyAlpha(int color) {
        return withOpacity(color, alpha);
    }

    private static int withOpacity(int color, float opacity) {
        // Only the alpha byte is scaled: 0xFF34281F at opacity 0.5 gives 255 × 0.5 = 127.5,
        // truncated to 127, so 0x7F34281F.
        return ((int) ((color >>> 24) * opacity) << 24) | (color & 0x00FFFFFF);
    }

    private static class_2960 texture(String name) {
        return class_2960.method_60655("delta", ROOT + name);
    }

    private static void sprite(class_332 g, String file, int x, int y, int w, int h, int tw, int th) {
        // Uses the frame's shared alpha; drawTarget calls the nine-argument form with its own
        // opacity instead.
        sprite(g, file, x, y, w, h, tw, th, alpha);
    }

    private static void sprite(class_332 g, String file, int x, int y, int w, int h, int tw, int th, float opacity) {
        // Blend and shader alpha apply to this one draw and are reset afterwards, so sprites do
        // not leak state into each other.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.method_51422(1.0F, 1.0F, 1.0F, opacity);
        g.method_25293(texture(file), x, y, w, h, 0.0F, 0.0F, tw, th, tw, th);
        g.method_51422(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    /**
     * x is a fraction of the crack width, velocity the horizontal drift per 1000 units, and born
     * the time accept created the chip.
     */
    private record Chip(float x, float velocity, long born) {
    }

    private record Find(ExcavationHudPayload.Target target, class_2248 block) {
    }
}
