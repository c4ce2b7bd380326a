/*
 * Builds, once per model, a flat table of the model's parts and the pose they hold right after the
 * original default-pose routine runs, so that pose can be restored by copying floats back instead
 * of rerunning the routine. build gathers parts from four sources into an identity-keyed list. It
 * marks which parts the default and transformed lists cover. It calls the layout exact only when
 * every visibility expression is a numeric constant. stale compares the current list sizes with
 * those recorded at construction, and BoneLayouts uses it to decide when to rebuild.
 */
package com.dorsalio.deltaclient.anim;

import com.bedrockk.molang.Expression;
import com.cobblemon.mod.common.api.molang.ExpressionLike;
import com.cobblemon.mod.common.api.molang.ListExpression;
import com.cobblemon.mod.common.api.molang.SingleExpression;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.ModelPartTransformation;
import com.dorsalio.deltaclient.molang.MolangCompiler;
import com.dorsalio.deltaclient.molang.MolangFrame;
import com.dorsalio.deltaclient.molang.MolangNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_630;

/**
 * A compact, index-addressed bone layout built once per model from its relevant parts, root part,
 * default positions and transformed parts, plus a captured default pose. All arrays are
 * index-aligned ({@code index.get(parts[i]) == i}).
 */
public final class BoneLayout {

    /** Layout slots, index-aligned across {@code parts} and {@code defaults}. */
    final class_630[] parts;

    /** Identity map part -> layout index. */
    final Map<class_630, Integer> index;

    /**
     * Per-part packed defaults: 3 pos (x,y,z), 3 rot, 3 scale, 1 visibility(0/1) —
     * {@code 10 * parts.length} floats.
     */
    final float[] defaults;

    /**
     * The parts the default positions and transformed parts touch — {@link #reset} writes
     * exactly these back.
     */
    final boolean[] touched;

    /**
     * True when every default/transformation visibility is a literal constant
     * ({@link #literalVisibility}), so {@link #reset} may write the captured defaults directly.
     */
    final boolean exact;

    /** Capture-time list sizes — the cheap staleness probe. */
    private final int defaultCount;
    private final int transformedCount;

    private BoneLayout(PosableModel model, float[] defaults,
                       class_630[] parts, Map<class_630, Integer> index,
                       boolean[] touched, boolean exact) {
        this.parts = parts;
        this.index = index;
        this.defaults = defaults;
        this.touched = touched;
        this.exact = exact;
        // The sizes are read here, after build has already run the setDefault routine, not when
        // the transformations were gathered.
        this.defaultCount = model.getDefaultPositions().size();
        this.transformedCount = model.getTransformedParts().length;
    }

    public int size() {
        return parts.length;
    }

    public class_630[] parts() {
        return parts;
    }

    /** Layout index of {@code part}, or {@code -1} if the part isn't in this layout. */
    public int indexOf(class_630 part) {
        Integer at = index.get(part);
        return at == null ? -1 : at;
    }

    /** True when the model's part lists no longer match the sizes this layout captured. */
    boolean stale(PosableModel model) {
        // Only sizes are compared, so replacing an entry while keeping the list length the same is
        // not detected.
        return model.getDefaultPositions().size() != defaultCount
                || model.getTransformedParts().length != transformedCount;
    }

    /**
     * Resolve the layout from the model's part lists and capture the default pose.
     *
     * <p>{@code runOriginalSetDefault} is run once before the capture; the resulting part
     * state becomes the layout's defaults.
     */
    static BoneLayout build(PosableModel model, Runnable runOriginalSetDefault) {
        // Identity keys keep distinct part objects apart even if equals would match them, and
        // insertion order fixes each part's index.
        Map<class_630, Integer> index = new IdentityHashMap<>();
        List<class_630> parts = new ArrayList<>();

        // The order of addition decides the indices: named relevant parts come first, then the
        // root, then any part reachable only through a transformation.
        for (class_630 part : model.getRelevantPartsByName().values()) {
            add(part, parts, index);
        }
        // The pattern check skips a null root as well as one that is not a class_630.
        if (model.getRootPart() instanceof class_630 root) {
            add(root, parts, index);
        }

        // Every default and transformed part's model part; any non-literal visibility makes the layout inexact.
        List<ModelPartTransformation> transformations = new ArrayList<>(model.getDefaultPositions());
        Collections.addAll(transformations, model.getTransformedParts());
        boolean exact = true;
        for (ModelPartTransformation transformation : transformations) {
            add(transformation.getModelPart(), parts, index);
            // A null visibility counts as literal, so transformations without one keep the layout
            // exact.
            if (!literalVisibility(transformation.getVisibility())) {
                exact = false;
            }
        }

        class_630[] array = parts.toArray(new class_630[0]);
        boolean[] touched = new boolean[array.length];
        for (ModelPartTransformation transformation : transformations) {
            // Parts that came only from the relevant-name map or the root stay unflagged, and
            // reset leaves them as they are.
            touched[index.get(transformation.getModelPart())] = true;
        }

        // The original routine must run after the index is fixed and before the capture, so the
        // captured floats are its result, packed ten per part in array order.
        runOriginalSetDefault.run();
        float[] defaults = new float[array.length * 10];
        PoseBuffer.capture(array, defaults);
        return new BoneLayout(model, defaults, array, index, touched, exact);
    }

    private static void add(class_630 part, List<class_630> parts, Map<class_630, Integer> index) {
        // Nulls and repeats are ignored, so a part listed in several sources keeps its first
        // index; for example, a root that is also in the relevant map keeps that earlier slot.
        if (part == null || index.containsKey(part)) return;
        index.put(part, parts.size());
        parts.add(part);
    }

    /** Evaluates a literal visibility (the last expression of a list) against an empty frame. */
    static boolean literalValue(ExpressionLike visibility) {
        // For a list, only the final expression decides; a list of 1 then 0 yields false.
        Expression expression = visibility instanceof SingleExpression single
                ? single.getExpr()
                : ((ListExpression) visibility).getExprs().get(((ListExpression) visibility).getExprs().size() - 1);
        // Any non-zero result means visible.
        return MolangCompiler.node(expression).eval(EMPTY) != 0d;
    }

    /**
     * One frame is shared by every literalValue call rather than created for each evaluation.
     */
    private static final MolangFrame EMPTY = new MolangFrame();

    /**
     * True when {@code visibility} is absent or made only of constant numeric expressions.
     */
    public static boolean literalVisibility(ExpressionLike visibility) {
        if (visibility == null) return true;
        // Every expression in a list must be constant, not just the last one that literalValue
        // evaluates.
        if (visibility instanceof SingleExpression single) return constant(single.getExpr());
        if (visibility instanceof ListExpression list) {
            for (Expression expression : list.getExprs()) {
                if (!constant(expression)) return false;
            }
            return true;
        }
        // Any other ExpressionLike kind is treated as non-literal, which makes the layout inexact.
        return false;
    }

    private static boolean constant(Expression expression) {
        MolangNode node = MolangCompiler.node(expression);
        // Both flags are required, so a constant that is not numeric still makes the visibility
        // non-literal.
        return node.constant() && node.numeric();
    }

    /** Write the captured defaults back onto the touched parts. */
    void reset() {
        // Each part's ten slots are written in the same order as the packed defaults, starting at
        // offset i * 10.
        float[] saved = defaults;
        class_630[] bones = parts;
        boolean[] flags = touched;
        for (int i = 0; i < bones.length; i++) {
            // Untouched parts keep whatever state they currently hold.
            if (!flags[i]) continue;
            class_630 part = bones[i];
            int base = i * 10;
            part.field_3657 = saved[base];
            part.field_3656 = saved[base + 1];
            part.field_3655 = saved[base + 2];
            part.field_3654 = saved[base + 3];
            part.field_3675 = saved[base + 4];
            part.field_3674 = saved[base + 5];
            part.field_37938 = saved[base + 6];
            part.field_37939 = saved[base + 7];
            part.field_37940 = saved[base + 8];
            // Slot 9 was captured as 0 or 1, and any non-zero float restores true.
            part.field_3665 = saved[base + 9] != 0f;
        }
    }
}
