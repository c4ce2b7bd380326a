/*
 * Turns off the built-in cave fog of the same three shader-pack families while the
 * deltaCaveLighting uniform is on. patch scans the comment-masked source for each family's fog
 * functions and checks the exact statements it expects. It queues each change as an Edit, an
 * offset range with replacement text, and places a marker and the uniform before the earliest
 * patched function. Edits are applied from the highest offset down, so the recorded offsets stay
 * valid. Any unexpected shape returns the whole source unchanged and logs a warning once per
 * family and program.
 */
package com.dorsalio.deltaclient.grandunderground.shader;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CaveShaderFogCompat {
    /**
     * Inserted before the first patched function; its presence means the source was already
     * adapted.
     */
    private static final String MARKER = "DELTA_CAVE_FOG_V1";
    private static final System.Logger LOGGER = System.getLogger(CaveShaderFogCompat.class.getName());
    private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();
    /**
     * Solas color line; fog is set to zero right after it when the uniform is on.
     */
    private static final Pattern SOLAS_COLOR = Pattern.compile(
        "\\bfogCol\\s*=\\s*(?:mix|fmix)\\s*\\([^;]+\\bcaveFactor\\s*\\)\\s*;"
    );
    /**
     * Group 1 captures caveFactor, so only that word is replaced.
     */
    private static final Pattern SOLAS_BORDER = Pattern.compile(
        "\\bvanillaFog\\s*=\\s*clamp\\s*\\([^;]+\\)\\s*\\*\\s*(caveFactor)\\s*;"
    );
    private static final Pattern SOLAS_COMPOSE = Pattern.compile(
        "\\bcolor\\s*=\\s*(?:mix|fmix)\\s*\\(\\s*color\\s*,\\s*fogCol\\s*,\\s*fog\\s*\\)\\s*;"
    );
    /**
     * Must match exactly once in DoCaveFog before the early return is added.
     */
    private static final Pattern COMPLEMENTARY_FOG = Pattern.compile(
        "\\bfloat\\s+fog\\s*=\\s*GetCaveFactor\\s*\\(\\s*\\)\\s*\\*\\s*\\("
    );
    /**
     * Group 1 captures biome_cave inside the cave density product, so only that factor is
     * replaced.
     */
    private static final Pattern PHOTON_CAVE = Pattern.compile(
        "\\bcave_fog_density\\s*\\*\\s*(biome_cave)\\s*\\*\\s*float\\s*\\(\\s*!\\s*sky\\s*\\)"
    );

    private CaveShaderFogCompat() { }

    public static String patch(String program, String source) {
        if (source == null || source.contains(MARKER)) return source;
        String visible = CaveShaderCompat.maskComments(source);
        List<Edit> edits = new ArrayList<>();
        // Earliest start among the patched functions; the marker and the uniform are inserted
        // there.
        int firstFunction = Integer.MAX_VALUE;
        // Family of the last function matched, used only in log messages.
        String family = null;

        for (CaveShaderCompat.Function function : CaveShaderCompat.findFunctions(visible, "getNormalFog")) {
            String body = visible.substring(function.openBrace() + 1, function.closeBrace());
            // Only a getNormalFog that reads caveMinLightCol counts as the Solas fog function;
            // others are skipped.
            if (!body.contains("caveMinLightCol")) continue;
            family = "Solas / UltraSolas";
            if (!visible.startsWith("void", function.start())) return unsupported(program, source, family);
            Matcher color = SOLAS_COLOR.matcher(body);
            if (!color.find() || !SOLAS_COMPOSE.matcher(body).find()) return unsupported(program, source, family);
            // Source offset just after the single fogCol assignment, converted from its offset
            // within the body.
            int colorEnd = function.openBrace() + 1 + color.end();
            if (color.find()) return unsupported(program, source, family);
            edits.add(new Edit(colorEnd, colorEnd, "\n    if (deltaCaveLighting) fog = 0.0;"));

            Matcher border = SOLAS_BORDER.matcher(body);
            if (border.find()) {
                int start = function.openBrace() + 1 + border.start(1);
                int end = function.openBrace() + 1 + border.end(1);
                // The border term must come after the color line and occur only once.
                if (start < colorEnd || border.find()) return unsupported(program, source, family);
                edits.add(new Edit(start, end, "(deltaCaveLighting ? 1.0 : caveFactor)"));
            } else if (Pattern.compile("\\bvanillaFog\\b").matcher(body).find()) {
                return unsupported(program, source, family);
            }
            firstFunction = Math.min(firstFunction, function.start());
        }

        for (CaveShaderCompat.Function function : CaveShaderCompat.findFunctions(visible, "DoCaveFog")) {
            String body = visible.substring(function.openBrace() + 1, function.closeBrace());
            family = "Complementary";
            if (!visible.startsWith("void", function.start())) return unsupported(program, source, family);
            Matcher fog = COMPLEMENTARY_FOG.matcher(body);
            if (!fog.find() || fog.find() || !body.contains("caveFogColor") || !body.contains("lViewPos")) {
                return unsupported(program, source, family);
            }
            // The early return at the top of the body skips all of the cave fog when the uniform
            // is on.
            edits.add(new Edit(function.openBrace() + 1, function.openBrace() + 1,
                "\n    if (deltaCaveLighting) return;"));
            firstFunction = Math.min(firstFunction, function.start());
        }

        // Both fog functions are checked; only bodies that mention cave_fog_density are treated as
        // Photon.
        for (String name : new String[] { "common_fog", "common_fog_alpha" }) {
            for (CaveShaderCompat.Function function : CaveShaderCompat.findFunctions(visible, name)) {
                String body = visible.substring(function.openBrace() + 1, function.closeBrace());
                if (!body.contains("cave_fog_density")) continue;
                family = "Photon";
                Matcher cave = PHOTON_CAVE.matcher(body);
                if (!cave.find()) return unsupported(program, source, family);
                int start = function.openBrace() + 1 + cave.start(1);
                int end = function.openBrace() + 1 + cave.end(1);
                if (cave.find()) return unsupported(program, source, family);
                edits.add(new Edit(start, end, "(deltaCaveLighting ? 0.0 : biome_cave)"));
                firstFunction = Math.min(firstFunction, function.start());
            }
        }

        // Nothing was recognized, so the source returns unchanged without a warning.
        if (edits.isEmpty()) return source;
        edits.add(new Edit(firstFunction, firstFunction, "\n// " + MARKER + "\n"));
        // Apply from the end so earlier offsets stay valid.
        edits.sort(Comparator.comparingInt(Edit::start).reversed());
        StringBuilder patched = new StringBuilder(source);
        // All body edits lie after firstFunction, so the marker inserted there and the later
        // uniform insertion at the same offset are unaffected.
        for (Edit edit : edits) patched.replace(edit.start, edit.end, edit.text);
        // Puts the bool uniform before the marker; null from a conflicting declaration aborts with
        // the original source.
        String result = CaveShaderCompat.withUniformBefore(patched.toString(), firstFunction);
        if (result == null) return unsupported(program, source, family);
        if (REPORTED.add(family)) {
            LOGGER.log(System.Logger.Level.INFO, "Grand Underground cave fog disabled for {0} ({1})",
                new Object[] { family, program });
        }
        return result;
    }

    private static String unsupported(String program, String source, String family) {
        if (REPORTED.add("unsupported:" + family + ":" + program)) {
            LOGGER.log(System.Logger.Level.WARNING,
                "Grand Underground cave fog adapter did not recognize {0} program {1}; fog source left intact",
                new Object[] { family, program });
        }
        return source;
    }

    private record Edit(int start, int end, String text) { }
}
