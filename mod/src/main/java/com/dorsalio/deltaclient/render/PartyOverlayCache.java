/*
 * Draws an overlay either directly or by capturing it into an offscreen target and drawing that
 * target back as one textured quad on the frames in between. Each call to render picks a path: the
 * failed flag, an invisible overlay or a disabled perf flag forces a direct draw, and so does an
 * active bypass window. Otherwise it captures when one is due and always ends with composite.
 * capture must run while main's field_1476 is the bound framebuffer, and it rebinds main
 * afterwards so composite draws into it. All state is static and shared by every call, with no
 * locking.
 */
package com.dorsalio.deltaclient.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.dorsalio.deltaclient.perf.PerfFlags;

import net.minecraft.class_276;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_6367;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders the party overlay into a shared offscreen target and composites that image back onto the
 * main framebuffer with a textured quad, instead of drawing the whole overlay every frame.
 *
 * <p>The cache re-renders at most once per {@link #REFRESH_NANOS} (and at least
 * {@link #MIN_FRAMES_BETWEEN} frames apart), on a resize, or when it is invalid; every other frame
 * only draws the composite quad.
 *
 * <p>The overlay is drawn directly when it is hidden, when the cache is disabled, while a bypass is
 * active, or for the rest of the session once a capture has thrown.
 *
 * <p>Gated by {@link PerfFlags#PARTY_OVERLAY_CACHED}.
 */
public final class PartyOverlayCache {
  private static final Logger LOGGER = LoggerFactory.getLogger("DeltaClient/PartyOverlayCache");

  /** 20fps refresh: the panels animate between captures. */
  private static final long REFRESH_NANOS = 50_000_000L;
  /** Minimum frames between two periodic captures. */
  private static final int MIN_FRAMES_BETWEEN = 2;
  /** How long to draw directly after finding a foreign framebuffer bound at capture time. */
  private static final long BYPASS_NANOS = 1_000_000_000L;

  /** True while the overlay is being drawn into the offscreen target. */
  public static boolean capturing;

  private PartyOverlayCache() {}

  /**
   * Created on the first capture, then resized when main's field_1482/field_1481 change.
   */
  private static class_276 target;
  /**
   * False forces a capture on the next cached frame; every direct path clears it so an image that
   * stopped updating is never shown again.
   */
  private static boolean valid;
  /**
   * System.nanoTime of the last capture that completed without throwing.
   */
  private static long lastCapture;
  /** Frames since the last capture. */
  private static int framesSince;
  /** Real (partial-tick) time accumulated since the last capture, for the captured draw to advance on. */
  private static float pendingDelta;
  /** The overlay is drawn directly until this time. */
  private static long bypassUntil;

  /**
   * Set once a capture has thrown. From then on every frame takes the direct path unconditionally.
   */
  private static boolean failed;

  /** Alpha source factor used while capturing, for the given destination rgb factor. */
  public static int srcAlphaFor(int dstRgb) {
    // When the rgb destination factor is ONE the capture leaves destination alpha untouched (ZERO,
    // ONE). Otherwise alpha builds up as src + dst*(1-srcAlpha), the coverage that composite's
    // ONE_MINUS_SRC_ALPHA uses to weight what lies beneath.
    return dstRgb == GL11.GL_ONE ? GL11.GL_ZERO : GL11.GL_ONE;
  }

  /** Alpha destination factor used while capturing, for the given destination rgb factor. */
  public static int dstAlphaFor(int dstRgb) {
    // Paired with srcAlphaFor: ONE keeps the destination alpha, and ONE_MINUS_SRC_ALPHA lets
    // layered draws accumulate coverage.
    return dstRgb == GL11.GL_ONE ? GL11.GL_ONE : GL11.GL_ONE_MINUS_SRC_ALPHA;
  }

  /** Renders the overlay through {@code draw} — directly, or into the cache and back. */
  public static void render(class_332 graphics, class_9779 tracker, boolean visible, Draw draw) {
    // Each direct path clears valid and pendingDelta, so the next cached frame recaptures and the
    // time spent on the direct path is not replayed into it.
    if (failed || !visible || !PerfFlags.PARTY_OVERLAY_CACHED.enabled) {
      valid = false;
      pendingDelta = 0;
      draw.draw(graphics, tracker);
      return;
    }
    long now = System.nanoTime();
    // During the bypass window valid and pendingDelta stay as the foreign-framebuffer branch left
    // them.
    if (now < bypassUntil) {
      draw.draw(graphics, tracker);
      return;
    }
    class_310 mc = class_310.method_1551();
    class_276 main = mc.method_1522();
    // Time is summed on every cached frame, captured or not, and passed to the next capture: three
    // frames of 0.4 give the captured draw a delta of 1.2.
    pendingDelta += tracker.method_60638();
    framesSince++;
    // True on the first call and whenever main's field_1482 or field_1481 differ from the
    // target's, which forces a capture before the interval has passed.
    boolean sized = target == null || target.field_1482 != main.field_1482 || target.field_1481 != main.field_1481;
    boolean due = sized
        || !valid
        || (now - lastCapture >= REFRESH_NANOS && framesSince >= MIN_FRAMES_BETWEEN);
    if (due) {
      // capture ends by binding main's field_1476, so running it while another framebuffer is
      // bound would leave main bound in its place for the caller.
      if (GlStateManager.getBoundFramebuffer() != main.field_1476) {
        // Something other than the main target is bound: back off and draw directly for a while.
        bypassUntil = now + BYPASS_NANOS;
        valid = false;
        pendingDelta = 0;
        draw.draw(graphics, tracker);
        return;
      }
      try {
        capture(graphics, tracker, draw, main, sized);
      } catch (RuntimeException e) {
        // Nothing in the shown code resets failed, so one exception sends every later frame down
        // the direct path.
        failed = true;
        valid = false;
        LOGGER.error("Party overlay cache failed; drawing the overlay directly from now on", e);
        return;
      }
      // Timing state is reset only after a capture that returned normally.
      lastCapture = now;
      framesSince = 0;
      pendingDelta = 0;
      valid = true;
    }
    // Every cached frame draws the fresh or existing image the same way.
    composite(graphics);
  }

  public interface Draw {
    void draw(class_332 graphics, class_9779 tracker);
  }

  /**
   * The tracker a captured frame is drawn with: everything is delegated except the real-time delta,
   * which is the time accumulated since the last capture.
   */
  private record Elapsed(class_9779 delegate, float realtimeTicks) implements class_9779 {
    @Override
    public float method_60636() {
      return delegate.method_60636();
    }

    @Override
    public float method_60637(boolean runsNormally) {
      return delegate.method_60637(runsNormally);
    }

    @Override
    public float method_60638() {
      // The delegate's value is ignored, so the captured draw sees the sum of all frames since the
      // last capture, not just the current frame.
      return realtimeTicks;
    }
  }

  private static void capture(class_332 graphics, class_9779 tracker, Draw draw, class_276 main, boolean sized) {
    graphics.method_51452(); // flush pending draws before switching targets
    if (target == null) {
      // Created at main's current size, so sized stays false on later frames until main changes.
      target = new class_6367(main.field_1482, main.field_1481, true, class_310.field_1703);
      target.method_1236(0, 0, 0, 0);
    } else if (sized) {
      target.method_1234(main.field_1482, main.field_1481, class_310.field_1703);
    }
    // All four blend factors are read from GL before anything changes, because the call below
    // bypasses GlStateManager and the finally block must restore them.
    int sc = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
    int dc = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
    int sa = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
    int da = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
    target.method_1230(class_310.field_1703);
    target.method_1235(true);
    // Public, and true only while the draw below runs; finally clears it even if the draw throws.
    capturing = true;
    // Keep the caller's rgb factors; only the alpha factors are replaced for the capture.
    GL14.glBlendFuncSeparate(sc, dc, srcAlphaFor(dc), dstAlphaFor(dc));
    try {
      draw.draw(graphics, new Elapsed(tracker, pendingDelta));
      graphics.method_51452();
    } finally {
      capturing = false;
      // Restore every blend channel from before the capture, in GlStateManager's cache and in GL.
      GlStateManager._blendFuncSeparate(sc, dc, sa, da);
      GL14.glBlendFuncSeparate(sc, dc, sa, da);
      // Main is rebound and its viewport restored even after an exception, so both the caller and
      // composite draw into main.
      GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, main.field_1476);
      GlStateManager._viewport(0, 0, main.field_1480, main.field_1477);
    }
  }

  private static void composite(class_332 graphics) {
    // Queued draws are flushed first so they are not rendered with the state set below.
    graphics.method_51452();
    RenderSystem.disableDepthTest();
    // The quad stands in for flat GUI draws, so it must not write depth.
    RenderSystem.depthMask(false);
    RenderSystem.enableBlend();
    // ONE/ONE_MINUS_SRC_ALPHA matches the way capture accumulated alpha in the target.
    RenderSystem.blendFuncSeparate(
        GlStateManager.class_4535.ONE, GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA,
        GlStateManager.class_4535.ONE, GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA);
    RenderSystem.setShaderColor(1, 1, 1, 1);
    RenderSystem.setShaderTexture(0, target.method_30277());
    RenderSystem.setShader(class_757::method_34542);

    // Texture v is flipped so the offscreen image lands right side up.
    Matrix4f m = graphics.method_51448().method_23760().method_23761();
    float w = graphics.method_51421();
    float h = graphics.method_51443();
    // Four vertices with position and texture coordinates, covering the GUI area from (0,0) to
    // (w,h).
    class_287 buffer = class_289.method_1348()
        .method_60827(class_293.class_5596.field_27382, class_290.field_1585);
    buffer.method_22918(m, 0, 0, 0).method_22913(0, 1);
    buffer.method_22918(m, 0, h, 0).method_22913(0, 0);
    buffer.method_22918(m, w, h, 0).method_22913(1, 0);
    buffer.method_22918(m, w, 0, 0).method_22913(1, 1);
    class_286.method_43433(buffer.method_60800());

    // Blend, depth mask and depth test are set back to defaults, not to whatever they were before
    // composite.
    RenderSystem.defaultBlendFunc();
    RenderSystem.depthMask(true);
    RenderSystem.enableDepthTest();
  }
}
