/*
 * Injects cave ambient lighting into the lighting function of three recognized shader-pack
 * families by patching text, then passes the result to CaveShaderFogCompat. The source is first
 * blanked by maskComments, so regex searches skip comments while every offset still fits the
 * original text. findFunctions locates a function's header and braces. patchFunction checks the
 * required names and parameters, prepends a generated GLSL palette and the room lighting code, and
 * splices an entry block and an ambient line into the body. withUniformBefore keeps each needed
 * uniform declared once, ahead of that code; any mismatch returns the source untouched and logs
 * once.
 */
package com.dorsalio.deltaclient.grandunderground.shader;

import com.dorsalio.deltaclient.grandunderground.CaveLightPalette;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CaveShaderCompat {
    /**
     * Bool uniform that gates every injected statement; the fog adapter declares it through
     * withUniformBefore as well.
     */
    public static final String ENABLED_UNIFORM = "deltaCaveLighting";

    /**
     * Written into the palette text, so a source that already contains it counts as patched and is
     * returned as it is.
     */
    private static final String MARKER = "DELTA_CAVE_AMBIENT_V1";
    private static final System.Logger LOGGER = System.getLogger(CaveShaderCompat.class.getName());
    /**
     * Log-once keys: a bare family name for the success message and "unsupported:family:program"
     * for warnings.
     */
    private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();
    /**
     * Anchor statements: the ambient line is inserted just before the single match of one of these
     * inside the function body.
     */
    private static final Pattern SOLAS_COMPOSITION = Pattern.compile("\\balbedo\\s*\\.\\s*rgb\\s*=\\s*pow\\s*\\(\\s*albedo\\s*\\.\\s*rgb\\s*,\\s*vec3\\s*\\(\\s*2\\.2\\s*\\)\\s*\\)\\s*;");
    private static final Pattern COMPLEMENTARY_COMPOSITION = Pattern.compile("\\bvec3\\s+finalDiffuse\\s*=");
    private static final Pattern PHOTON_BLOCK_LIGHT = Pattern.compile("\\bfloat\\s+blocklight_falloff\\s*=");
    /**
     * Parameter checks: float NoU followed by float NoE, or a vec3 normal by name; the injected
     * ambient line reads these parameters.
     */
    private static final Pattern SOLAS_NORMALS = Pattern.compile("\\bfloat\\s+NoU\\b[\\s\\S]*\\bfloat\\s+NoE\\b");
    private static final Pattern COMPLEMENTARY_NORMAL = Pattern.compile("\\bvec3\\s+worldGeoNormal\\b");
    private static final Pattern PHOTON_NORMAL = Pattern.compile("\\bvec3\\s+flat_normal\\b");
    /**
     * Built once when the class initializes, so every patched program gets the same palette text.
     */
    private static final String PALETTE = createPalette();

    private CaveShaderCompat() { }

    /**
     * The ambient patch runs first, and the fog adapter then sees its output, including any
     * uniform the ambient patch declared.
     */
    public static String patch(String programName, String source) {
        return CaveShaderFogCompat.patch(programName, patchAmbient(programName, source));
    }

    /**
     * Families are tried in a fixed order. A source that matches none of the function names is
     * returned unchanged, with no warning.
     */
    private static String patchAmbient(String programName, String source) {
        if (source == null || source.contains(MARKER)) return source;
        String visible = maskComments(source);

        Function function = findFunction(visible, "gbuffersLighting");
        // Once a family's function is found its outcome is final: a failed check returns the
        // source without trying the later families.
        if (function != null) {
            return patchFunction(programName, source, visible, function,
                "Solas / UltraSolas", "lightmap", "worldPos", SOLAS_NORMALS, SOLAS_COMPOSITION,
                "    if (deltaCaveLighting) sceneLighting = max(sceneLighting, 0.35 * deltaCaveAmbientLinear(deltaCaveProfile) * deltaCaveAmbientWeight(NoU, NoE, deltaCaveProfile) * deltaCaveRoomGain(worldPos, deltaCaveProfile));\n",
                "sceneLighting", "blockLighting", "vanillaDiffuse");
        }
        function = findFunction(visible, "DoLighting");
        if (function != null) {
            return patchFunction(programName, source, visible, function,
                "Complementary", "lightmap", "playerPos", COMPLEMENTARY_NORMAL, COMPLEMENTARY_COMPOSITION,
                "    if (deltaCaveLighting) sceneLighting = max(sceneLighting, deltaCaveAmbient(deltaCaveProfile) * mix(1.20, 1.0, smoothstep(4.0, 7.0, deltaCaveProfile * 15.0)) * sqrt(mix(1.0, deltaCaveAmbientWeight(worldGeoNormal.y, worldGeoNormal.x, deltaCaveProfile), 0.5) * deltaCaveRoomGain(playerPos, deltaCaveProfile)));\n",
                "sceneLighting", "blockLighting", "directionShade", "vanillaAO");
        }
        function = findFunction(visible, "get_diffuse_lighting");
        if (function != null && visible.contains("get_blocklight_falloff")) {
            // Wraps the linear palette color in the pack's rec709_to_rec2020 only when that name
            // occurs in the source.
            String colorTransform = visible.contains("rec709_to_rec2020") ? " * rec709_to_rec2020" : "";
            return patchFunction(programName, source, visible, function,
                "Photon", "light_levels", "scene_pos", PHOTON_NORMAL, PHOTON_BLOCK_LIGHT,
                "    if (deltaCaveLighting) lighting = max(lighting, 3.14159265 * (deltaCaveAmbientLinear(deltaCaveProfile)" + colorTransform + ") * max(ao, 0.18) * max(directional_lighting, 0.25) * deltaCaveAmbientWeight(flat_normal.y, flat_normal.x, deltaCaveProfile) * deltaCaveRoomGain(scene_pos, deltaCaveProfile));\n",
                "lighting", "directional_lighting", "material", "ao");
        }
        return source;
    }

    /**
     * Every requiredNames entry must occur as a whole word in the body. The parameter list must
     * declare vec2 lightCoordinates and vec3 worldPosition under exactly those names.
     */
    private static String patchFunction(String program, String source, String visible, Function function,
                                        String family, String lightCoordinates, String worldPosition,
                                        Pattern normalParameters,
                                        Pattern composition, String ambient, String... requiredNames) {
        // Offsets found in the masked text are applied to source directly; this works because
        // masking keeps the length.
        String body = visible.substring(function.openBrace + 1, function.closeBrace);
        for (String name : requiredNames) {
            if (!Pattern.compile("\\b" + Pattern.quote(name) + "\\b").matcher(body).find()) {
                return unsupported(program, source, family);
            }
        }
        // Everything before the opening brace: the return type, the name and the parameter list.
        String parameters = visible.substring(function.start, function.openBrace);
        if (!Pattern.compile("\\bvec2\\s+" + Pattern.quote(lightCoordinates) + "\\b").matcher(parameters).find()
                || !Pattern.compile("\\bvec3\\s+" + Pattern.quote(worldPosition) + "\\b").matcher(parameters).find()
                || !normalParameters.matcher(parameters).find()) {
            return unsupported(program, source, family);
        }
        Matcher matcher = composition.matcher(body);
        if (!matcher.find()) return unsupported(program, source, family);

        // matcher.start() is relative to the body, which begins one character past the brace.
        int insertion = function.openBrace + 1 + matcher.start();
        // A second anchor match would make the insertion point ambiguous, so nothing is patched.
        if (matcher.find()) return unsupported(program, source, family);

        // Saves the .y light coordinate, which the palette functions take as their sky argument,
        // then zeroes it when the uniform is on. The pack's own code then sees no sky light, while
        // the cave terms still use the saved value.
        String entry = "\n    float deltaCaveProfile = " + lightCoordinates + ".y;\n"
            + "    if (deltaCaveLighting) " + lightCoordinates + ".y = 0.0;\n";
        // Order of the pieces: prefix, palette, header through the brace, entry block, body up to
        // the anchor, ambient line, rest. The palette starts at function.start, so uniforms
        // inserted there sit above the code that reads them.
        String result = source.substring(0, function.start) + PALETTE
            + source.substring(function.start, function.openBrace + 1) + entry
            + source.substring(function.openBrace + 1, insertion) + ambient
            + source.substring(insertion);
        // Each call inserts at the same position, so the final order is camera fraction, camera
        // block, enabled flag, then palette. null means a conflicting declaration and aborts the
        // patch.
        result = withUniformBefore(result, function.start);
        if (result == null) return unsupported(program, source, family);
        result = withUniformBefore(result, function.start, "ivec3", CaveRoomLighting.CAMERA_BLOCK_UNIFORM);
        if (result == null) return unsupported(program, source, family);
        result = withUniformBefore(result, function.start, "vec3", CaveRoomLighting.CAMERA_FRACTION_UNIFORM);
        if (result == null) return unsupported(program, source, family);
        if (REPORTED.add(family)) {
            LOGGER.log(System.Logger.Level.INFO, "Grand Underground ambient lighting enabled for {0} ({1})", new Object[] { family, program });
        }
        return result;
    }

    /**
     * Also used by the fog adapter. If an earlier patch declared the flag at a later offset, this
     * moves the declaration up instead of adding a duplicate.
     */
    static String withUniformBefore(String source, int position) {
        return withUniformBefore(source, position, "bool", ENABLED_UNIFORM);
    }

    /**
     * Returns source unchanged if its single declaration already sits before position. Returns
     * null if the declaration has another type or appears twice. Otherwise returns a copy with the
     * declaration at position.
     */
    private static String withUniformBefore(String source, int position, String type, String name) {
        Matcher declaration = Pattern.compile(
            "\\buniform\\s+(\\w+)\\s+" + Pattern.quote(name) + "\\s*;"
        ).matcher(maskComments(source));
        String uniform = "uniform " + type + " " + name + ";\n";
        if (!declaration.find()) return source.substring(0, position) + uniform + source.substring(position);
        if (!declaration.group(1).equals(type)) return null;
        int start = declaration.start();
        int end = declaration.end();

        // More than one declaration of the uniform is rejected.
        if (declaration.find()) return null;
        if (start < position) return source;
        // The old declaration lies after position, so its text is cut out after the new one is
        // inserted; start and end both lie beyond position.
        return source.substring(0, position) + uniform + source.substring(position, start) + source.substring(end);
    }

    /**
     * Always returns the original source, so callers can return its result directly.
     */
    private static String unsupported(String program, String source, String family) {
        if (REPORTED.add("unsupported:" + family + ":" + program)) {
            LOGGER.log(System.Logger.Level.WARNING, "Grand Underground ambient lighting did not recognize {0} program {1}; shader source left intact",
                    new Object[] { family, program });
        }
        return source;
    }

    /**
     * Only the first definition is used when several match.
     */
    private static Function findFunction(String source, String name) {
        List<Function> functions = findFunctions(source, name);
        return functions.isEmpty() ? null : functions.getFirst();
    }

    /**
     * Matches void, float and vec2 to vec4 return types. A prototype ending in ';' is skipped, and
     * so is an unbalanced parenthesis or brace, so each entry is a definition with both brace
     * offsets found.
     */
    static List<Function> findFunctions(String source, String name) {
        List<Function> functions = new ArrayList<>();
        Matcher matcher = Pattern.compile(
            "\\b(?:void|float|vec[234])\\s+" + Pattern.quote(name) + "\\s*\\("
        ).matcher(source);
        while (matcher.find()) {
            int open = source.indexOf('(', matcher.start());
            int endParameters = matching(source, open, '(', ')');
            if (endParameters < 0) continue;
            int body = endParameters + 1;
            while (body < source.length() && Character.isWhitespace(source.charAt(body))) body++;
            if (body == source.length() || source.charAt(body) != '{') continue;
            int endBody = matching(source, body, '{', '}');
            if (endBody >= 0) functions.add(new Function(matcher.start(), body, endBody));
        }
        return functions;
    }

    /**
     * Counts nesting from the opening character at start and returns the offset of its partner, or
     * -1 if the text ends first. Example: for "(a(b))" starting at 0 it returns 5.
     */
    private static int matching(String source, int start, char open, char close) {
        int depth = 0;
        for (int index = start; index < source.length(); index++) {
            char current = source.charAt(index);
            if (current == open) depth++;
            if (current == close && --depth == 0) return index;
        }
        return -1;
    }

    // Blanks out comments while keeping offsets and line breaks intact.
    static String maskComments(String source) {
        char[] result = source.toCharArray();
        // Stops one character before the end, so a lone trailing slash is left as it is.
        for (int index = 0; index + 1 < result.length; index++) {
            if (result[index] != '/') continue;
            if (result[index + 1] == '/') {
                result[index++] = ' ';
                while (index < result.length && result[index] != '\n' && result[index] != '\r') result[index++] = ' ';
                // Steps back so the loop increment lands on the line break, which is kept.
                index--;
            } else if (result[index + 1] == '*') {
                result[index++] = ' ';
                result[index++] = ' ';
                while (index + 1 < result.length && (result[index] != '*' || result[index + 1] != '/')) {
                    if (result[index] != '\n' && result[index] != '\r') result[index] = ' ';
                    index++;
                }
                if (index + 1 < result.length) {
                    result[index] = ' ';
                    result[++index] = ' ';
                }
            }
        }
        return new String(result);
    }

    private static String createPalette() {
        String[] rows = new String[16];
        for (int row = 0; row < rows.length; row++) {
            // Each of the 16 rows is the int color for that level. Bytes are read lowest first, so
            // bits 0 to 7 become the first vec3 component and bits 16 to 23 the third, each scaled
            // to 0 to 1.
            int color = CaveLightPalette.compose(row, 0xff000000, 0xff000000,
                1.0, 0.0F, 0.0F, 0.0F);
            rows[row] = String.format(Locale.ROOT, "vec3(%.6f, %.6f, %.6f)",
                ((color) & 0xff) / 255.0, ((color >>> 8) & 0xff) / 255.0, ((color >>> 16) & 0xff) / 255.0);
        }
        StringBuilder result = new StringBuilder();
        result.append("\n// ").append(MARKER).append("\n");
        result.append("vec3 deltaCaveAmbient(float sky) {\n    float level = clamp(sky * 15.0, 0.0, 15.0);\n");
        // Builds a piecewise linear lookup over levels 0 to 15, where the first test that passes
        // blends two neighboring rows. Example: sky 0.5 gives level 7.5, so level < 8.0 passes
        // first and the result is mix(rows[7], rows[8], 0.5).
        for (int row = 0; row < 15; row++) {
            result.append("    if (level < ").append(row + 1).append(".0) return mix(")
                .append(rows[row]).append(", ").append(rows[row + 1]).append(", level - ")
                .append(row).append(".0);\n");
        }
        result.append("    return ").append(rows[15]).append(";\n}\n");
        // Raises each channel of the palette color to the power 2.2; the Solas and Photon ambient
        // lines use this form.
        result.append("vec3 deltaCaveAmbientLinear(float sky) { return pow(deltaCaveAmbient(sky), vec3(2.2)); }\n");
        // Favors upward and east-facing normals: up 1 gives 0.72 + 0.28 = 1.0, and up -1 gives
        // 0.44. Up -1 with east -1 gives 0.32, which is clamped to 0.40. Like the room gain, the
        // weight fades in between sky * 15 of 4 and 7.
        result.append("float deltaCaveAmbientWeight(float up, float east, float sky) {\n")
            .append("    float shaped = clamp(0.72 + 0.28 * clamp(up, -1.0, 1.0) + 0.12 * clamp(east, -1.0, 1.0), 0.40, 1.0);\n")
            .append("    return mix(1.0, shaped, smoothstep(4.0, 7.0, sky * 15.0));\n}\n\n");
        // The room lighting text follows the palette, so deltaCaveRoomGain is defined before the
        // patched function calls it.
        result.append(CaveRoomLighting.glsl());
        return result.toString();
    }

    /**
     * Offsets into the masked source: the start of the return type, the opening brace and its
     * matching closing brace.
     */
    record Function(int start, int openBrace, int closeBrace) { }
}
