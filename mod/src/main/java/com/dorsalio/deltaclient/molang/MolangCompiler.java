/*
 * Turns expression trees from the MoLang library into MolangNode trees, folding constant
 * arithmetic and rewriting sine or cosine of a linear function into Sinusoid nodes. compile wraps
 * a whole expression in a CompiledExpression, or returns it unchanged when there is nothing to
 * gain. node hands out cached lowerings for callers that evaluate an expression in place. Both
 * first reject any tree holding return, break or continue, and both turn an exception from
 * lowering into a fallback. lower dispatches on the expression type and passes the work to binary,
 * name and the arithmetic builders, which simplify as they build.
 */
package com.dorsalio.deltaclient.molang;

import com.bedrockk.molang.Expression;
import com.bedrockk.molang.ast.ArrayAccessExpression;
import com.bedrockk.molang.ast.AssignExpression;
import com.bedrockk.molang.ast.BinaryOpExpression;
import com.bedrockk.molang.ast.BooleanExpression;
import com.bedrockk.molang.ast.BooleanNotExpression;
import com.bedrockk.molang.ast.BreakExpression;
import com.bedrockk.molang.ast.ContinueExpression;
import com.bedrockk.molang.ast.ForEachExpression;
import com.bedrockk.molang.ast.FuncCallExpression;
import com.bedrockk.molang.ast.LoopExpression;
import com.bedrockk.molang.ast.NameExpression;
import com.bedrockk.molang.ast.NumberExpression;
import com.bedrockk.molang.ast.ReturnExpression;
import com.bedrockk.molang.ast.StatementExpression;
import com.bedrockk.molang.ast.StringExpression;
import com.bedrockk.molang.ast.TernaryExpression;
import com.bedrockk.molang.ast.UnaryMinusExpression;
import com.bedrockk.molang.ast.UnaryPlusExpression;
import com.bedrockk.molang.ast.binaryop.BooleanAndExpression;
import com.bedrockk.molang.ast.binaryop.BooleanOrExpression;
import com.bedrockk.molang.ast.binaryop.DivideExpression;
import com.bedrockk.molang.ast.binaryop.EqualExpression;
import com.bedrockk.molang.ast.binaryop.GreaterExpression;
import com.bedrockk.molang.ast.binaryop.GreaterOrEqualExpression;
import com.bedrockk.molang.ast.binaryop.MinusExpression;
import com.bedrockk.molang.ast.binaryop.NotEqualExpression;
import com.bedrockk.molang.ast.binaryop.PlusExpression;
import com.bedrockk.molang.ast.binaryop.PowExpression;
import com.bedrockk.molang.ast.binaryop.SmallerExpression;
import com.bedrockk.molang.ast.binaryop.SmallerOrEqualExpression;
import com.bedrockk.molang.runtime.MoParams;
import com.bedrockk.molang.runtime.value.MoValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lowers a bedrockk-molang {@link Expression} tree into a {@link MolangNode}
 * tree that evaluates without touching the interpreter on numeric work.
 *
 * <p>The node cache is keyed by `Expression` instance **identity**, not by
 * equality.
 *
 * <p>Anything we cannot lower is wrapped in {@code MolangNodes.Interpreted},
 * which evaluates through the interpreter. A partially lowered tree is normal.
 */
public final class MolangCompiler {
    private MolangCompiler() {
    }

    /**
     * Keyed by identity, so two expressions with equal text still get separate entries. It also
     * holds Interpreted fallbacks, so an expression that failed to lower is not retried on every
     * call. Entries stay until clearCache.
     */
    private static final Map<Expression, MolangNode> NODES =
            Collections.synchronizedMap(new IdentityHashMap<>());

    /**
     * Diagnostics: how many expressions were compiled and how many were left
     * to the interpreter.
     */
    public static long compiled;
    public static long leftAlone;

    /**
     * Drops every cached node, fallbacks included; only node() fills the cache, and compile()
     * never reads it.
     */
    public static void clearCache() {
        NODES.clear();
    }

    /// The compiled expression, or the argument itself where lowering is not
    /// possible or not worth it.
    public static Expression compile(Expression e) {
        // Null passes through, and an expression that is already compiled is not wrapped twice.
        if (e == null || e instanceof CompiledExpression) {
            return e;
        }
        /// Leaf expressions are already cheap to evaluate.
        if (e instanceof NumberExpression || e instanceof NameExpression
                || e instanceof StringExpression || e instanceof BooleanExpression) {
            return e;
        }
        MolangNode node;
        try {
            // A tree with return, break or continue anywhere is not lowered at all, so it runs
            // wholly in the interpreter.
            node = hasControlFlow(e) ? null : lower(e);
        } catch (RuntimeException unexpected) {
            node = null; // never let the compiler change what rendering does
        }
        // A root that is itself Interpreted would only put a wrapper around the same interpreter
        // call, so the original is returned. An Interpreted node deeper in the tree still allows
        // compilation.
        if (node == null || node instanceof MolangNodes.Interpreted) {
            leftAlone++;
            return e;
        }
        compiled++;
        return new CompiledExpression(e, node);
    }

    /**
     * The node to run *in place of* an expression, without disturbing it.
     *
     * <p>Nodes are cached per expression instance; where lowering is not
     * possible the node falls back to the interpreter.
     */
    public static MolangNode node(Expression e) {
        // A compiled expression already owns its lowered root, which is returned without touching
        // the cache.
        if (e instanceof CompiledExpression c) {
            return c.root;
        }
        // The lookup and the put are separate map calls. Two threads that miss at the same moment
        // may both lower the expression, and the later put replaces the earlier one.
        MolangNode node = NODES.get(e);
        if (node == null) {
            try {
                node = hasControlFlow(e) ? null : lower(e);
            } catch (RuntimeException unexpected) {
                node = null;
            }
            // Unlike compile, the fallback here is an Interpreted node rather than the expression,
            // so callers always get a node to evaluate.
            if (node == null) {
                node = new MolangNodes.Interpreted(e);
            }
            NODES.put(e, node);
        }
        return node;
    }

    /// Evaluates an expression as a double through its cached node.
    public static double evalDouble(Expression e, MolangFrame frame) {
        // Uses the frame exactly as the caller passes it; neither env nor scope is set here.
        return node(e).eval(frame);
    }

    /// Whether the tree contains a return, break or continue anywhere.
    private static boolean hasControlFlow(Expression e) {
        if (e == null) {
            return false;
        }
        if (e instanceof ReturnExpression || e instanceof BreakExpression || e instanceof ContinueExpression) {
            return true;
        }
        // A compiled expression is judged by the tree it was compiled from.
        if (e instanceof CompiledExpression c) {
            return hasControlFlow(c.original);
        }
        if (e instanceof BinaryOpExpression b) {
            return hasControlFlow(b.getLeft()) || hasControlFlow(b.getRight());
        }
        if (e instanceof UnaryMinusExpression u) {
            return hasControlFlow(u.getExpression());
        }
        if (e instanceof UnaryPlusExpression u) {
            return hasControlFlow(u.getExpression());
        }
        if (e instanceof BooleanNotExpression u) {
            return hasControlFlow(u.getExpression());
        }
        if (e instanceof TernaryExpression t) {
            return hasControlFlow(t.getCondition()) || hasControlFlow(t.getThenExpr()) || hasControlFlow(t.getElseExpr());
        }
        if (e instanceof AssignExpression a) {
            return hasControlFlow(a.getVariable()) || hasControlFlow(a.getExpr());
        }
        if (e instanceof StatementExpression s) {
            for (Expression part : s.getExpressions()) {
                if (hasControlFlow(part)) {
                    return true;
                }
            }
            return false;
        }
        if (e instanceof FuncCallExpression f) {
            for (Expression arg : f.getArgs()) {
                if (hasControlFlow(arg)) {
                    return true;
                }
            }
            // The callee's name expression is checked as well as the arguments.
            return hasControlFlow(f.getName());
        }
        if (e instanceof LoopExpression l) {
            return hasControlFlow(l.getCount()) || hasControlFlow(l.getBody());
        }
        if (e instanceof ForEachExpression f) {
            return hasControlFlow(f.getVariable()) || hasControlFlow(f.getArray()) || hasControlFlow(f.getBody());
        }
        if (e instanceof ArrayAccessExpression a) {
            return hasControlFlow(a.getArray()) || hasControlFlow(a.getIndex());
        }
        // Leaves and every type not listed above count as free of control flow.
        return false;
    }

    /**
     * Maps each supported expression type to a node, recursing into children. A non-null argument
     * always yields a non-null node, because anything unsupported becomes Interpreted.
     */
    private static MolangNode lower(Expression e) {
        if (e instanceof CompiledExpression c) {
            return c.root;
        }
        if (e instanceof NumberExpression n) {
            // A number literal is evaluated once here and stored as a Const.
            return new MolangNodes.Const(n.evaluate(null, null).asDouble());
        }
        if (e instanceof BooleanExpression b) {
            // true and false become 1.0 and 0.0, so they fold like any other numeric constant.
            return new MolangNodes.Const(b.isValue() ? 1.0 : 0.0);
        }
        if (e instanceof StringExpression s) {
            return new MolangNodes.Literal(s.getString());
        }
        if (e instanceof NameExpression n) {
            // A null argument array marks a bare name, as distinct from a call with an empty
            // argument list.
            return name(n.getNames(), null);
        }
        if (e instanceof FuncCallExpression f) {
            if (f.getName() instanceof NameExpression name) {
                Expression[] argExpressions = f.getArgs();
                MolangNode[] args = new MolangNode[argExpressions.length];
                for (int i = 0; i < args.length; i++) {
                    args[i] = lower(argExpressions[i]);
                }
                return name(name.getNames(), args);
            }
            // A call whose callee is not a plain name stays with the interpreter.
            return new MolangNodes.Interpreted(e);
        }
        if (e instanceof UnaryPlusExpression u) {
            // Unary plus adds no node; the operand's node is used directly.
            return lower(u.getExpression());
        }
        if (e instanceof UnaryMinusExpression u) {
            return neg(lower(u.getExpression()));
        }
        if (e instanceof BooleanNotExpression u) {
            // Not is built and then offered to fold, so the negation of a numeric constant becomes
            // a Const.
            return fold(new MolangNodes.Not(lower(u.getExpression())));
        }
        if (e instanceof TernaryExpression t) {
            MolangNode condition = lower(t.getCondition());
            // Either branch may be absent, and an absent branch is kept as a null child.
            MolangNode then = t.getThenExpr() == null ? null : lower(t.getThenExpr());
            MolangNode otherwise = t.getElseExpr() == null ? null : lower(t.getElseExpr());
            /// A constant condition selects its branch at compile time.
            if (condition instanceof MolangNodes.Const c) {
                // Only a constant equal to 1.0 selects the then branch; with no then branch the
                // condition itself, Const 1.0, is returned. Every other constant selects the else
                // branch, or Const 0 when there is no else branch.
                if (c.value == 1.0) {
                    return then == null ? condition : then;
                }
                return otherwise == null ? new MolangNodes.Const(0) : otherwise;
            }
            return new MolangNodes.Ternary(condition, then, otherwise);
        }
        if (e instanceof AssignExpression a) {
            // Only a two-part name with the head variable or temp is lowered. The Var is marked
            // temporary for temp, and the assigned value is lowered recursively.
            if (a.getVariable() instanceof NameExpression n && n.getNames().size() == 2) {
                String struct = (String) n.getNames().get(0);
                if (struct.equals("variable") || struct.equals("temp")) {
                    return new MolangNodes.Assign(new MolangNodes.Var(struct.equals("temp"),
                            (String) n.getNames().get(1)), lower(a.getExpr()));
                }
            }
            /// Any other assignment target falls back to the interpreter.
            return new MolangNodes.Interpreted(e);
        }
        if (e instanceof StatementExpression s) {
            Expression[] parts = s.getExpressions();
            MolangNode[] children = new MolangNode[parts.length];
            for (int i = 0; i < children.length; i++) {
                children[i] = lower(parts[i]);
            }
            // Every part is lowered, so a loop part becomes an Interpreted child while its
            // neighbours still run as nodes.
            return new MolangNodes.Statements(children);
        }
        if (e instanceof BinaryOpExpression b) {
            return binary(b);
        }
        /// Loops and everything else stay with the interpreter.
        return new MolangNodes.Interpreted(e);
    }

    /// Lowers the known binary operators; any other operator is interpreted.
    private static MolangNode binary(BinaryOpExpression e) {
        // For an operator outside this list, the whole subtree stays in the interpreter and
        // neither side is lowered.
        boolean known = e instanceof PlusExpression || e instanceof MinusExpression
                || e instanceof PowExpression || e instanceof DivideExpression
                || e instanceof GreaterExpression || e instanceof GreaterOrEqualExpression
                || e instanceof SmallerExpression || e instanceof SmallerOrEqualExpression
                || e instanceof EqualExpression || e instanceof NotEqualExpression
                || e instanceof BooleanAndExpression || e instanceof BooleanOrExpression;
        if (!known) {
            return new MolangNodes.Interpreted(e);
        }
        // Both operands are lowered before a builder is chosen, so nested constants are already
        // folded when the builder checks them.
        MolangNode l = lower(e.getLeft());
        MolangNode r = lower(e.getRight());
        if (e instanceof PlusExpression) return add(l, r);
        if (e instanceof MinusExpression) return sub(l, r);
        if (e instanceof PowExpression) return mul(l, r);
        if (e instanceof DivideExpression) return div(l, r);
        // The comparison codes passed here are 0 for greater, 1 for greater-or-equal, 2 for
        // smaller and 3 for smaller-or-equal; each comparison folds when both sides are numeric
        // constants.
        if (e instanceof GreaterExpression) return fold(new MolangNodes.Compare(0, l, r));
        if (e instanceof GreaterOrEqualExpression) return fold(new MolangNodes.Compare(1, l, r));
        if (e instanceof SmallerExpression) return fold(new MolangNodes.Compare(2, l, r));
        if (e instanceof SmallerOrEqualExpression) return fold(new MolangNodes.Compare(3, l, r));
        // Equality and the boolean operators fold only when both sides are numeric, so a
        // comparison with a non-numeric operand stays an Equal node.
        if (e instanceof EqualExpression) return foldNumeric(new MolangNodes.Equal(l, r, false), l, r);
        if (e instanceof NotEqualExpression) return foldNumeric(new MolangNodes.Equal(l, r, true), l, r);
        if (e instanceof BooleanAndExpression) return foldNumeric(new MolangNodes.And(l, r), l, r);
        // Every operator that passed the known check and matched none of the branches above is
        // BooleanOr.
        return foldNumeric(new MolangNodes.Or(l, r), l, r);
    }

    /**
     * Maps a dotted name, with or without arguments, to the most specific node it can. A Generic
     * node for the same name is always built and used as the fallback.
     */
    private static MolangNode name(List<String> names, MolangNode[] args) {
        MolangNodes.Generic generic = new MolangNodes.Generic(names, args);
        String head = names.get(0);
        int size = names.size();

        // query.x and query.x.y both become Query nodes, and a missing argument list is passed as
        // an empty array. Only query.anim_time with no arguments is wrapped in AnimTime.
        if (head.equals("query") && (size == 2 || size == 3)) {
            MolangNodes.Query query = new MolangNodes.Query(names.get(1),
                    size == 3 ? names.get(2) : null, args == null ? new MolangNode[0] : args, generic);
            return size == 2 && args == null && names.get(1).equals("anim_time")
                    ? new MolangNodes.AnimTime(query) : query;
        }
        if (head.equals("math") && size == 2) {
            // Each entry is read here as a function id at index 0 and the expected argument count
            // at index 1.
            int[] math = MolangNodes.MATH.get(names.get(1));
            MolangNode[] actual = args == null ? new MolangNode[0] : args;
            /// Unknown functions, a wrong argument count or non-numeric arguments
            /// stay generic.
            if (math == null || actual.length != math[1] || !allNumeric(actual)) {
                return generic;
            }
            return math(math[0], actual, generic);
        }
        // Only a bare read such as variable.x or temp.x becomes a Var; a call form of the same
        // name stays generic.
        if ((head.equals("variable") || head.equals("temp")) && size == 2 && args == null) {
            return new MolangNodes.Var(head.equals("temp"), names.get(1));
        }
        // A name with any other head, or any other length, resolves through Generic.
        return generic;
    }

    private static boolean allNumeric(MolangNode[] nodes) {
        for (MolangNode node : nodes) {
            if (!node.numeric()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null entries are skipped rather than counted as non-constant.
     */
    private static boolean allConstant(MolangNode... nodes) {
        for (MolangNode node : nodes) {
            if (node != null && !node.constant()) {
                return false;
            }
        }
        return true;
    }

    /// Folds only where every operand is a numeric constant.
    private static MolangNode fold(MolangNode node) {
        // A Binary node whose two operands are numeric constants is evaluated once on
        // CONSTANT_FRAME, and that result replaces it as a Const.
        if (node instanceof MolangNodes.Binary b
                && allConstant(b.left, b.right) && b.left.numeric() && b.right.numeric()) {
            return new MolangNodes.Const(node.eval(CONSTANT_FRAME));
        }
        if (node instanceof MolangNodes.Not n && n.operand.constant() && n.operand.numeric()) {
            return new MolangNodes.Const(node.eval(CONSTANT_FRAME));
        }
        return node;
    }

    /**
     * Adds the numeric check for node kinds whose operands may be non-numeric, then applies the
     * general fold.
     */
    private static MolangNode foldNumeric(MolangNode node, MolangNode l, MolangNode r) {
        return l.numeric() && r.numeric() ? fold(node) : node;
    }

    /**
     * This frame never gets an env or scope, and it is used only on nodes that report constant.
     */
    private static final MolangFrame CONSTANT_FRAME = new MolangFrame();

    /**
     * Folds a pure call on constants, turns sin or cos of an affine argument into a Sinusoid, and
     * otherwise keeps a MathCall that carries the Generic node.
     */
    private static MolangNode math(int fn, MolangNode[] args, MolangNodes.Generic generic) {
        /// A pure function of constants is itself a constant.
        if (MolangNodes.pure(fn) && allConstant(args)) {
            // Missing arguments are passed as 0 to the three-argument helper.
            double a = args.length > 0 ? args[0].eval(CONSTANT_FRAME) : 0;
            double b = args.length > 1 ? args[1].eval(CONSTANT_FRAME) : 0;
            double c = args.length > 2 ? args[2].eval(CONSTANT_FRAME) : 0;
            return new MolangNodes.Const(MolangNodes.math(fn, a, b, c));
        }
        /// sin/cos of an affine argument becomes a sinusoid node.
        if (fn == 0 || fn == 1) {
            // For example, an Add of Mul(AnimTime, Const 2) and Const 1 yields Affine(AnimTime, 2,
            // 1), which becomes Sinusoid(AnimTime, 2, 1, 1, 0, false) for sin: scale 1, offset 0.
            Affine affine = affine(args[0]);
            if (affine != null) {
                return new MolangNodes.Sinusoid(affine.base, affine.a, affine.b, 1, 0, fn == 1);
            }
        }
        return new MolangNodes.MathCall(fn, args, generic);
    }

    private static double constant(MolangNode node) {
        return node.eval(CONSTANT_FRAME);
    }

    /**
     * A node is treated as a foldable value only when it is both constant and numeric.
     */
    private static boolean isConst(MolangNode node) {
        return node.constant() && node.numeric();
    }

    private static MolangNode add(MolangNode l, MolangNode r) {
        if (!l.numeric() || !r.numeric()) {
            /// A string or struct operand makes this the interpreter's job.
            return new MolangNodes.DynamicAdd(l, r);
        }
        // Two numeric constants fold; for example, Const 2 plus Const 3 becomes Const 5.
        if (isConst(l) && isConst(r)) {
            return new MolangNodes.Const(constant(l) + constant(r));
        }
        // Adding a constant to a sinusoid on either side only moves its offset; an offset of 0
        // plus 0.5 gives an offset of 0.5.
        if (l instanceof MolangNodes.Sinusoid s && isConst(r)) {
            return shift(s, constant(r));
        }
        if (r instanceof MolangNodes.Sinusoid s && isConst(l)) {
            return shift(s, constant(l));
        }
        return new MolangNodes.Add(l, r);
    }

    private static MolangNode sub(MolangNode l, MolangNode r) {
        if (isConst(l) && isConst(r)) {
            return new MolangNodes.Const(constant(l) - constant(r));
        }
        if (l instanceof MolangNodes.Sinusoid s && isConst(r)) {
            return shift(s, -constant(r));
        }
        // For c minus s, the sinusoid is negated first and then shifted. With scale 1, offset 0.5
        // and c = 5, the result has scale -1 and offset 4.5.
        if (r instanceof MolangNodes.Sinusoid s && isConst(l)) {
            return shift(scale(s, -1), constant(l));
        }
        return new MolangNodes.Sub(l, r);
    }

    private static MolangNode mul(MolangNode l, MolangNode r) {
        if (isConst(l) && isConst(r)) {
            return new MolangNodes.Const(constant(l) * constant(r));
        }
        if (l instanceof MolangNodes.Sinusoid s && isConst(r)) {
            // Multiplying a sinusoid by a constant scales both its scale and its offset. Scale 1
            // and offset 0.5 times 3 give scale 3 and offset 1.5.
            return scale(s, constant(r));
        }
        if (r instanceof MolangNodes.Sinusoid s && isConst(l)) {
            return scale(s, constant(l));
        }
        return new MolangNodes.Mul(l, r);
    }

    private static MolangNode div(MolangNode l, MolangNode r) {
        if (isConst(l) && isConst(r)) {
            // Uses Java double division, so a constant divisor of 0 folds to an infinity or NaN.
            return new MolangNodes.Const(constant(l) / constant(r));
        }
        // Only a sinusoid on the left is folded; a constant divided by a sinusoid stays a Div.
        if (l instanceof MolangNodes.Sinusoid s && isConst(r)) {
            return scale(s, 1 / constant(r));
        }
        return new MolangNodes.Div(l, r);
    }

    private static MolangNode neg(MolangNode node) {
        if (isConst(node)) {
            return new MolangNodes.Const(-constant(node));
        }
        // Negating a sinusoid flips the sign of both its scale and its offset.
        if (node instanceof MolangNodes.Sinusoid s) {
            return scale(s, -1);
        }
        return new MolangNodes.Neg(node);
    }

    /**
     * Changes only the offset; base, a, b, scale and the cosine flag carry over.
     */
    private static MolangNodes.Sinusoid shift(MolangNodes.Sinusoid s, double by) {
        return new MolangNodes.Sinusoid(s.base, s.multiplier, s.phase, s.scale, s.offset + by, s.cosine);
    }

    /**
     * Multiplies scale and offset together, so the node's value, read as scale times the wave plus
     * offset, is multiplied as a whole.
     */
    private static MolangNodes.Sinusoid scale(MolangNodes.Sinusoid s, double by) {
        return new MolangNodes.Sinusoid(s.base, s.multiplier, s.phase, s.scale * by, s.offset * by, s.cosine);
    }

    /**
     * {@code a*base + b}.
     */
    private record Affine(MolangNode base, double a, double b) {
    }

    /**
     * Recognises nodes of the form a*base + b over a single AnimTime, Query or Var base, and
     * returns null as soon as any part does not fit. Nested Mul, Div, Add, Sub and Neg nodes with
     * a constant on one side adjust a and b on the way back up.
     */
    private static Affine affine(MolangNode node) {
        if (node instanceof MolangNodes.AnimTime || node instanceof MolangNodes.Query || node instanceof MolangNodes.Var) {
            return new Affine(node, 1, 0);
        }
        if (node instanceof MolangNodes.Mul m) {
            if (isConst(m.right)) {
                return scaled(affine(m.left), constant(m.right));
            }
            if (isConst(m.left)) {
                return scaled(affine(m.right), constant(m.left));
            }
        }
        // Only division by a constant is affine; the constant's reciprocal scales the inner form.
        if (node instanceof MolangNodes.Div d && isConst(d.right)) {
            return scaled(affine(d.left), 1 / constant(d.right));
        }
        if (node instanceof MolangNodes.Add ad) {
            if (isConst(ad.right)) {
                return shifted(affine(ad.left), constant(ad.right));
            }
            if (isConst(ad.left)) {
                return shifted(affine(ad.right), constant(ad.left));
            }
        }
        if (node instanceof MolangNodes.Sub sb) {
            if (isConst(sb.right)) {
                return shifted(affine(sb.left), -constant(sb.right));
            }
            if (isConst(sb.left)) {
                // c - x is rewritten as -1 times x and then shifted by c; for example, 5 - (2t +
                // 1) gives a = -2 and b = 4.
                return shifted(scaled(affine(sb.right), -1), constant(sb.left));
            }
        }
        if (node instanceof MolangNodes.Neg n) {
            return scaled(affine(n.operand), -1);
        }
        return null;
    }

    /**
     * A null from a failed inner match passes straight through, and so does shifted below.
     */
    private static Affine scaled(Affine af, double by) {
        return af == null ? null : new Affine(af.base, af.a * by, af.b * by);
    }

    private static Affine shifted(Affine af, double by) {
        return af == null ? null : new Affine(af.base, af.a, af.b + by);
    }

    /**
     * Call {@code math.<function>} through the frame's environment.
     */
    static double callMath(MolangFrame frame, String function, double argument) {
        // Builds the one-element argument list and resolves math.<function> through frame.env, so
        // it needs a frame whose env is set.
        List<MoValue> params = new ArrayList<>(1);
        params.add(FastDouble.of(argument));
        return frame.env.getValue(List.of("math", function).iterator(),
                new MoParams(frame.env, params)).asDouble();
    }
}
