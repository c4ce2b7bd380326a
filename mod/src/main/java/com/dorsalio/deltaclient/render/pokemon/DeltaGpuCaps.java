/*
 * Detects once, on the render thread, which OpenGL features the GPU Pokemon paths may use, and
 * answers a cheap per-frame question of whether a shader pack is running. probe reads the version,
 * adapter strings and extension flags into static fields, then applyOverrides lets DELTA_GPU_CAPS
 * switch features off or force the integrated classification. Most getters call probe lazily, so
 * callers need not order anything, while the three size limits return their defaults until some
 * probe has run. shaderPackActive combines a reflective Iris query with a check of the current
 * entity shader and caches the answer against PokemonRenderStats.frame. All state is
 * unsynchronized static fields.
 */
package com.dorsalio.deltaclient.render.pokemon;

import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_5944;
import net.minecraft.class_757;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GLCapabilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The OpenGL capabilities DeltaClient's GPU Pokemon paths depend on, probed
 * once on the render thread, plus a per-frame check for an active shader
 * pack. A path the context cannot support falls back to the CPU pipeline.
 * On macOS GPU skinning stays off unless the {@code macgpu} override is set.
 *
 * <p>{@code DELTA_GPU_CAPS} (comma-separated) forces capabilities:
 * <ul>
 *   <li>{@code ubo} — pretend texture buffers are missing</li>
 *   <li>{@code nostorage} — pretend persistent mapping is missing</li>
 *   <li>{@code nocopyimage} — pretend image copies are missing</li>
 *   <li>{@code macgpu} — keep GPU skinning on macOS</li>
 *   <li>{@code igpu} / {@code dgpu} — force the integrated classification</li>
 * </ul>
 */
public final class DeltaGpuCaps {

    private static final Logger LOGGER = LoggerFactory.getLogger("DeltaClient/GpuCaps");

    /**
     * Set true at the start of a render-thread probe, even one that later throws, so probing
     * happens at most once per session.
     */
    private static boolean probed;
    private static String glVersion = "unknown";
    private static String renderer = "unknown";
    private static String vendor = "unknown";
    private static boolean integrated;
    private static int glMajor;
    private static int glMinor;
    private static boolean textureBuffers;
    private static boolean bufferStorage;
    private static boolean copyImage;
    /**
     * Raised only by a successful probe when texture buffers exist, and never below 65536; this
     * getter and the two size getters below do not probe, so they report these defaults until
     * something else has triggered a probe.
     */
    private static int maxTextureBufferTexels = 65536; // GL 3.1 guaranteed floor
    private static int maxArrayLayers = 256; // GL 3.0 guaranteed floor
    private static int maxTextureSize = 2048;

    // Shader-pack state: Iris's API is resolved reflectively at most once,
    // and the answer is cached per frame.
    private static Object irisApi;
    private static Method irisPackInUse;
    private static boolean irisResolved;
    /**
     * Starting at -1 makes the first shaderPackActive call at any other frame number compute the
     * answer instead of returning the unset packActive.
     */
    private static long packCheckFrame = -1;
    private static boolean packActive;

    /**
     * Evaluated once at class load from class_310.field_1703 and the macgpu token, so changing
     * DELTA_GPU_CAPS later does not affect this gate; gpuSkinning and describe read it without
     * probing.
     */
    private static final boolean MAC_GPU_OFF =
            class_310.field_1703 && !overrideFlag("macgpu");

    private DeltaGpuCaps() {
    }

    /**
     * Lower-cases the variable and splits on commas, so "IGPU, MacGPU" matches both igpu and
     * macgpu; an unset variable or no exact token gives false.
     */
    private static boolean overrideFlag(String flag) {
        String env = System.getenv("DELTA_GPU_CAPS");
        if (env == null) {
            return false;
        }
        for (String token : env.toLowerCase(Locale.ROOT).split(",")) {
            if (token.trim().equals(flag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the context capabilities once, on the render thread. Calls from
     * other threads do nothing.
     */
    public static void probe() {
        // Calls off the render thread return without setting probed, so a later render-thread call
        // still performs the probe.
        if (probed || !RenderSystem.isOnRenderThread()) {
            return;
        }
        probed = true;
        try {
            GLCapabilities cap = GL.getCapabilities();
            glVersion = String.valueOf(GL11.glGetString(GL11.GL_VERSION));
            renderer = String.valueOf(GL11.glGetString(GL11.GL_RENDERER));
            vendor = String.valueOf(GL11.glGetString(GL11.GL_VENDOR));
            integrated = isIntegrated(vendor, renderer);
            glMajor = GL11.glGetInteger(GL30.GL_MAJOR_VERSION);
            glMinor = GL11.glGetInteger(GL30.GL_MINOR_VERSION);
            // Each feature is on if the core version includes it or the matching ARB extension is
            // present; for example a 3.3 context exposing ARB_buffer_storage gets persistent
            // mapping without 4.4.
            textureBuffers = cap.OpenGL31 || cap.GL_ARB_texture_buffer_object;
            bufferStorage = cap.OpenGL44 || cap.GL_ARB_buffer_storage;
            copyImage = cap.OpenGL43 || cap.GL_ARB_copy_image;
            if (textureBuffers) {
                // Clamped to at least 65536, so a driver reporting a smaller size cannot drop the
                // limit below the floor.
                maxTextureBufferTexels =
                        Math.max(65536, GL11.glGetInteger(GL31.GL_MAX_TEXTURE_BUFFER_SIZE));
            }
            maxArrayLayers = GL11.glGetInteger(GL30.GL_MAX_ARRAY_TEXTURE_LAYERS);
            maxTextureSize = GL11.glGetInteger(GL11.GL_MAX_TEXTURE_SIZE);
            // Applied after detection, so overrides can only switch features off or reclassify the
            // adapter; they never turn on a feature the context lacks.
            applyOverrides();
            LOGGER.info("GL {} ({}.{}) on {} ({}{}): TBO={} (max {} texels), buffer_storage={}, "
                            + "copy_image={}, array layers={}",
                    glVersion, glMajor, glMinor, renderer, vendor, integrated ? ", integrated" : "",
                    textureBuffers, maxTextureBufferTexels, bufferStorage, copyImage,
                    maxArrayLayers);
        } catch (Throwable t) {
            // Any probe failure leaves the GPU paths off.
            LOGGER.error("GL capability probe failed; Pokemon use CPU skinning", t);
            // glMajor 0 makes gpuSkinning report false and texture buffers read as missing; the
            // error is logged, not rethrown.
            textureBuffers = false;
            glMajor = 0;
        }
    }

    private static void applyOverrides() {
        String env = System.getenv("DELTA_GPU_CAPS");
        // An unset or blank variable skips the summary warning as well as the token loop.
        if (env == null || env.isBlank()) {
            return;
        }
        for (String token : env.toLowerCase(Locale.ROOT).split(",")) {
            switch (token.trim()) {
                case "ubo" -> textureBuffers = false;
                case "nostorage" -> bufferStorage = false;
                case "nocopyimage" -> copyImage = false;
                case "macgpu" -> { } // read by the static gate
                case "igpu" -> integrated = true;
                case "dgpu" -> integrated = false;
                // Unrecognized tokens, including the empty one from doubled commas such as
                // "ubo,,igpu", are logged and otherwise ignored.
                default -> LOGGER.warn("Unknown DELTA_GPU_CAPS flag '{}'", token);
            }
        }
        LOGGER.warn("DELTA_GPU_CAPS override active: TBO={}, buffer_storage={}, copy_image={}, "
                + "integrated={}", textureBuffers, bufferStorage, copyImage, integrated);
    }

    // Intel Arc A-/B-series (including Pro) are discrete; every other Intel
    // name counts as integrated.
    private static final Pattern INTEL_DISCRETE =
            Pattern.compile("arc(\\(tm\\))?\\s+(pro\\s+)?[ab]\\d");

    // Radeon mobile parts named like "Radeon 780M" are integrated.
    private static final Pattern RADEON_APU =
            Pattern.compile("radeon(\\(tm\\))?\\s+\\d{3,4}[ms]\\b");

    /**
     * Classifies the adapter from its vendor and renderer strings: NVIDIA is
     * discrete, Intel is integrated unless it names an Arc dGPU, AMD is
     * integrated for "Graphics" renderers, mobile Radeon names and APU
     * codenames, and mobile GPUs and software rasterizers count as integrated.
     */
    static boolean isIntegrated(String vendor, String renderer) {
        // Vendor and renderer are joined and lower-cased, and the vendor checks run in this order,
        // so a string naming NVIDIA is discrete even if it also mentions Intel or AMD.
        String gpu = (vendor + " " + renderer).toLowerCase(Locale.ROOT);
        if (gpu.contains("nvidia")) {
            return false;
        }
        if (gpu.contains("intel")) {
            // For example "intel(r) arc(tm) a770 graphics" matches the Arc pattern and counts as
            // discrete, while "intel(r) uhd graphics 630" does not and counts as integrated.
            return !INTEL_DISCRETE.matcher(gpu).find();
        }
        if (gpu.contains("amd") || gpu.contains("ati technologies") || gpu.contains("radeon")) {
            // Only the renderer is searched for "graphics", so the vendor string alone never
            // triggers it; "AMD Radeon 780M" matches the APU pattern through "780m" at a word
            // boundary, while "AMD Radeon RX 7900 XTX" matches nothing here and is discrete.
            return renderer.toLowerCase(Locale.ROOT).contains("graphics")
                    || RADEON_APU.matcher(gpu).find()
                    || gpu.contains("custom gpu") || gpu.contains("vangogh") || gpu.contains("renoir")
                    || gpu.contains("cezanne") || gpu.contains("rembrandt") || gpu.contains("phoenix")
                    || gpu.contains("raphael") || gpu.contains("strix") || gpu.contains("picasso")
                    || gpu.contains("raven") || gpu.contains("lucienne") || gpu.contains("barcelo")
                    || gpu.contains("mendocino") || gpu.contains("hawk");
        }
        // Mobile GPUs and software rasterizers.
        return gpu.contains("adreno") || gpu.contains("mali") || gpu.contains("powervr")
                || gpu.contains("llvmpipe") || gpu.contains("softpipe") || gpu.contains("swiftshader")
                || gpu.contains("gdi generic") || gpu.contains("basic render");
    }

    /** Whether the adapter was classified as integrated (or forced so by
     *  {@code DELTA_GPU_CAPS}). */
    public static boolean integratedGpu() {
        // Probes on first use; an off-thread caller before any render-thread probe gets the
        // default false.
        if (!probed) {
            probe();
        }
        return integrated;
    }

    /** GPU Pokemon skinning is available: GL 3.2 or newer, and not on macOS
     *  unless {@code DELTA_GPU_CAPS=macgpu} is set. */
    public static boolean gpuSkinning() {
        if (MAC_GPU_OFF) {
            return false;
        }
        if (!probed) {
            probe();
        }
        // For example 3.2 and 4.0 pass while 3.1 fails; a failed probe leaves glMajor at 0 and so
        // false.
        return glMajor > 3 || (glMajor == 3 && glMinor >= 2);
    }

    /** Texture buffer objects: GL 3.1 or ARB_texture_buffer_object. */
    public static boolean textureBuffers() {
        if (!probed) {
            probe();
        }
        return textureBuffers;
    }

    /** Persistent-mapped streaming: GL 4.4 or ARB_buffer_storage; without
     *  it uploads are orphaned instead. */
    public static boolean bufferStorage() {
        if (!probed) {
            probe();
        }
        return bufferStorage;
    }

    /** One-way switch when persistent mapping fails at runtime: buffer
     *  storage stays off for the rest of the session. */
    static void disableBufferStorage() {
        LOGGER.warn("Persistent buffer mapping failed; streaming with orphaned uploads instead");
        // Does not probe first; if this runs before the probe, the later probe sets the flag from
        // the context again.
        bufferStorage = false;
    }

    /** Image copies: GL 4.3 or ARB_copy_image. */
    public static boolean copyImage() {
        if (!probed) {
            probe();
        }
        return copyImage;
    }

    public static int maxTextureBufferTexels() {
        return maxTextureBufferTexels;
    }

    /** Maximum layers of an array texture. */
    public static int maxArrayLayers() {
        return maxArrayLayers;
    }

    /** Maximum texture dimension; 2048 until probed. */
    public static int maxTextureSize() {
        return maxTextureSize;
    }

    public static String describe() {
        if (!probed) {
            probe();
        }
        // Calls shaderPackActive, so building this string can fill the per-frame pack cache for
        // the current frame.
        return "GL " + glVersion + " on " + renderer + (integrated ? " (integrated)" : "")
                + " | TBO " + textureBuffers + " (" + maxTextureBufferTexels + " texels)"
                + " | buffer_storage " + bufferStorage
                + " | copy_image " + copyImage
                + " | shader pack " + shaderPackActive()
                + (MAC_GPU_OFF ? " | macOS: GPU path off" : "");
    }

    /**
     * True while a shader pack is running: Iris reports a pack in use, or
     * the entity shader is neither vanilla's nor Cobblemon's. Checked at
     * most once per frame.
     */
    public static boolean shaderPackActive() {
        // Keyed only on frame equality: repeated calls within one frame reuse packActive, and the
        // Iris query and shader lookup run again once the counter changes.
        long frame = PokemonRenderStats.frame;
        if (frame == packCheckFrame) {
            return packActive;
        }
        packCheckFrame = frame;
        // Iris is asked first, and the entity shader is checked only when Iris reports no pack in
        // use.
        packActive = irisPackInUse() || foreignEntityShader();
        return packActive;
    }

    /**
     * Iris's own answer, queried reflectively. An Iris install whose API
     * cannot be resolved or fails is treated as having a pack active.
     */
    private static boolean irisPackInUse() {
        // Resolution is attempted once; a successful lookup keeps the API instance and method for
        // all later frames.
        if (!irisResolved) {
            irisResolved = true;
            if (FabricLoader.getInstance().isModLoaded("iris")) {
                try {
                    Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                    irisApi = api.getMethod("getInstance").invoke(null);
                    irisPackInUse = api.getMethod("isShaderPackInUse");
                } catch (Throwable t) {
                    LOGGER.warn("Iris is loaded but its API could not be resolved; treating packs "
                            + "as active", t);
                    irisApi = null;
                    irisPackInUse = null;
                    return true;
                }
            }
        }
        if (irisApi == null) {
            // Reached when Iris is absent, giving false, or after a failed resolution cleared both
            // fields, which keeps reporting a pack as active on every later call.
            return FabricLoader.getInstance().isModLoaded("iris")
                    && irisPackInUse == null;
        }
        try {
            return Boolean.TRUE.equals(irisPackInUse.invoke(irisApi));
        } catch (Throwable t) {
            // A failing invoke is answered as a pack in use as well.
            return true;
        }
    }

    private static boolean foreignEntityShader() {
        // Compares the exact class, so class_5944 itself and any class under com.cobblemon. count
        // as native and every other subclass as a pack shader; no shader at all counts as no pack.
        class_5944 shader = class_757.method_34503();
        if (shader == null) {
            return false;
        }
        Class<?> type = shader.getClass();
        return type != class_5944.class
                && !type.getName().startsWith("com.cobblemon.");
    }
}
