/*
 * Compiled MoLang expression tree: each nested class is one kind of node, and evaluating the root
 * walks the tree against a MolangFrame. Every node offers two paths: eval returns a primitive
 * double, and value returns a boxed MoValue that can also carry strings. numeric() tells callers
 * which path gives the full result, so comparison and logic nodes pick the cheaper double path
 * where possible. Nodes read the frame's env and only fall back to the library's general
 * resolution (Generic or Interpreted) when the environment is missing pieces or is not the default
 * one. Nodes hold no per-call state, so one tree can be reused across frames.
 */
package com.dorsalio.deltaclient.molang;

import com.bedrockk.molang.Expression;
import com.bedrockk.molang.runtime.MoLangEnvironment;
import com.bedrockk.molang.runtime.MoLangMath;
import com.bedrockk.molang.runtime.MoParams;
import com.bedrockk.molang.runtime.struct.MoStruct;
import com.bedrockk.molang.runtime.struct.QueryStruct;
import com.bedrockk.molang.runtime.struct.VariableStruct;
import com.bedrockk.molang.runtime.value.DoubleValue;
import com.bedrockk.molang.runtime.value.MoValue;
import com.bedrockk.molang.runtime.value.StringValue;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Concrete closure node types.
 */
final class MolangNodes {

    private MolangNodes() {
    }

    /**
     * Compares by MoValue.equals, so a value counts as one only if the library considers it equal
     * to DoubleValue.ONE; it does not convert to a double first.
     */
    static boolean isOne(MoValue value) {
        return value.equals(DoubleValue.ONE);
    }

    /**
     * Anything not equal to DoubleValue.ZERO counts as true here, including any string value.
     */
    static boolean nonZero(MoValue value) {
        return !value.equals(DoubleValue.ZERO);
    }

    /**
     * Turns a raw query result into a double: MoValues and Numbers convert directly, booleans
     * become 1.0 or 0.0, and JSON goes through MoValue.of. Any other object yields 1.0.
     */
    static double toDouble(Object result) {
        if (result instanceof MoValue value) {
            return value.asDouble();
        }
        if (result instanceof Number number) {
            return number.doubleValue();
        }
        if (result instanceof Boolean bool) {
            return bool ? 1.0 : 0.0;
        }
        if (result instanceof JsonElement) {
            return MoValue.of(result).asDouble();
        }
        return 1.0;
    }

    // ==================== values ========================================

    static final class Const extends MolangNode {
        /**
         * Kept as a primitive so eval returns it without unboxing.
         */
        final double value;
        /**
         * Boxed once at construction, so value() returns the same instance on every call instead
         * of allocating.
         */
        private final DoubleValue boxed;

        Const(double value) {
            this.value = value;
            this.boxed = new FastDouble(value);
        }

        @Override
        public double eval(MolangFrame frame) {
            return value;
        }

        @Override
        public MoValue value(MolangFrame frame) {
            return boxed;
        }

        @Override
        public boolean numeric() {
            return true;
        }

        @Override
        public boolean constant() {
            return true;
        }
    }

    /** A literal holding an arbitrary {@link MoValue}. */
    static final class Literal extends MolangNode {
        /**
         * May be a string or any other MoValue; eval still calls asDouble on it.
         */
        final MoValue value;

        Literal(MoValue value) {
            this.value = value;
        }

        @Override
        public double eval(MolangFrame frame) {
            return value.asDouble();
        }

        @Override
        public MoValue value(MolangFrame frame) {
            return value;
        }

        @Override
        public boolean numeric() {
            // Only a DoubleValue literal is numeric; a string literal is reported as non-numeric
            // so Equal and truthy compare it through value().
            return value instanceof DoubleValue;
        }

        @Override
        public boolean constant() {
            return true;
        }
    }

    // ==================== arithmetic ====================================

    abstract static class Binary extends MolangNode {
        final MolangNode left;
        final MolangNode right;

        Binary(MolangNode left, MolangNode right) {
            this.left = left;
            this.right = right;
        }

        /**
         * Every arithmetic and comparison subclass yields a number, so callers may use eval;
         * DynamicAdd overrides this because it can produce a string.
         */
        @Override
        public boolean numeric() {
            return true;
        }
    }

    static final class Add extends Binary {
        Add(MolangNode left, MolangNode right) {
            super(left, right);
        }

        @Override
        public double eval(MolangFrame frame) {
            return left.eval(frame) + right.eval(frame);
        }
    }

    /**
     * {@code +} on operands that may hold strings at runtime: concatenates when
     * either operand is a string, otherwise adds the two numbers.
     */
    static final class DynamicAdd extends Binary {
        DynamicAdd(MolangNode left, MolangNode right) {
            super(left, right);
        }

        @Override
        public boolean numeric() {
            return false;
        }

        @Override
        public double eval(MolangFrame frame) {
            // Goes through value() because the sum may be a string; for example, a string "a" plus
            // 1 yields "a" concatenated with the text of 1, and asDouble is then applied to that
            // string.
            return value(frame).asDouble();
        }

        @Override
        public MoValue value(MolangFrame frame) {
            MoValue a = left.value(frame);
            MoValue b = right.value(frame);
            // A string on either side makes the whole result a string; only when neither is a
            // string are the two numbers added.
            if (a instanceof StringValue || b instanceof StringValue) {
                return new StringValue(a.asString() + b.asString());
            }
            return FastDouble.of(a.asDouble() + b.asDouble());
        }
    }

    static final class Sub extends Binary {
        Sub(MolangNode left, MolangNode right) {
            super(left, right);
        }

        @Override
        public double eval(MolangFrame frame) {
            return left.eval(frame) - right.eval(frame);
        }
    }

    static final class Mul extends Binary {
        Mul(MolangNode left, MolangNode right) {
            super(left, right);
        }

        @Override
        public double eval(MolangFrame frame) {
            return left.eval(frame) * right.eval(frame);
        }
    }

    static final class Div extends Binary {
        Div(MolangNode left, MolangNode right) {
            super(left, right);
        }

        @Override
        public double eval(MolangFrame frame) {
            return left.eval(frame) / right.eval(frame);
        }
    }

    static final class Neg extends MolangNode {
        final MolangNode operand;

        Neg(MolangNode operand) {
            this.operand = operand;
        }

        @Override
        public double eval(MolangFrame frame) {
            return -operand.eval(frame);
        }

        @Override
        public boolean numeric() {
            return true;
        }
    }

    // ==================== comparison ====================================

    static final class Compare extends Binary {
        /**
         * Operator codes for op; any code other than GT, GE or LT is treated as LE by the switch
         * default.
         */
        static final int GT = 0;
        static final int GE = 1;
        static final int LT = 2;
        static final int LE = 3;

        final int op;

        Compare(int op, MolangNode left, MolangNode right) {
            super(left, right);
            this.op = op;
        }

        @Override
        public double eval(MolangFrame frame) {
            double a = left.eval(frame);
            double b = right.eval(frame);
            // Both operands are always evaluated, left first, before the comparison; the boolean
            // is returned as 1.0 or 0.0.
            boolean r = switch (op) {
                case GT -> a > b;
                case GE -> a >= b;
                case LT -> a < b;
                default -> a <= b;
            };
            return r ? 1.0 : 0.0;
        }
    }

    static final class Equal extends Binary {
        final boolean negate;

        Equal(MolangNode left, MolangNode right, boolean negate) {
            super(left, right);
            this.negate = negate;
        }

        @Override
        public double eval(MolangFrame frame) {
            boolean eq;
            // Uses double == only when both sides are numeric, so two NaN values compare unequal
            // here; otherwise MoValue.equals decides, which lets strings compare.
            if (left.numeric() && right.numeric()) {
                eq = left.eval(frame) == right.eval(frame);
            } else {
                eq = left.value(frame).equals(right.value(frame));
            }
            // XOR with negate turns this into != when negate is set: equal with negate gives 0.0,
            // unequal with negate gives 1.0.
            return (eq != negate) ? 1.0 : 0.0;
        }
    }

    static final class And extends Binary {
        And(MolangNode left, MolangNode right) {
            super(left, right);
        }

        @Override
        public double eval(MolangFrame frame) {
            // Java's && short-circuits, so the right operand is not evaluated when the left is
            // false; an assignment on the right then does not happen.
            return truthy(left, frame) && truthy(right, frame) ? 1.0 : 0.0;
        }
    }

    static final class Or extends Binary {
        Or(MolangNode left, MolangNode right) {
            super(left, right);
        }

        @Override
        public double eval(MolangFrame frame) {
            // Short-circuits the same way: the right operand is skipped when the left is already
            // true.
            return truthy(left, frame) || truthy(right, frame) ? 1.0 : 0.0;
        }
    }

    /**
     * Truthiness is non-zero: 2.0 and -1.0 are true. Non-numeric nodes go through nonZero, where
     * any non-zero value, including a string, is true.
     */
    static boolean truthy(MolangNode node, MolangFrame frame) {
        return node.numeric() ? node.eval(frame) != 0.0 : nonZero(node.value(frame));
    }

    /**
     * Stricter than truthy: only exactly 1.0 passes. Not and Ternary use this, so a condition of 2
     * counts as false.
     */
    static boolean one(MolangNode node, MolangFrame frame) {
        return node.numeric() ? node.eval(frame) == 1.0 : isOne(node.value(frame));
    }

    static final class Not extends MolangNode {
        final MolangNode operand;

        Not(MolangNode operand) {
            this.operand = operand;
        }

        @Override
        public double eval(MolangFrame frame) {
            // Because one() is used, Not of 2 gives 1.0 and Not of 1 gives 0.0.
            return one(operand, frame) ? 0.0 : 1.0;
        }

        @Override
        public boolean numeric() {
            return true;
        }
    }

    /**
     * A null then means the condition's own result is returned when it holds; the condition node
     * is then evaluated a second time.
     */
    static final class Ternary extends MolangNode {
        final MolangNode condition;
        final MolangNode then;
        final MolangNode otherwise;

        Ternary(MolangNode condition, MolangNode then, MolangNode otherwise) {
            this.condition = condition;
            this.then = then;
            this.otherwise = otherwise;
        }

        @Override
        public double eval(MolangFrame frame) {
            // The condition must be exactly 1 (see one); when it fails and there is no else branch
            // the result is 0.0.
            if (one(condition, frame)) {
                return (then == null ? condition : then).eval(frame);
            }
            return otherwise == null ? 0.0 : otherwise.eval(frame);
        }

        @Override
        public MoValue value(MolangFrame frame) {
            if (one(condition, frame)) {
                return (then == null ? condition : then).value(frame);
            }
            // Mirrors eval on the boxed path, returning DoubleValue.ZERO when the condition fails
            // and there is no else branch.
            return otherwise == null ? DoubleValue.ZERO : otherwise.value(frame);
        }

        @Override
        public boolean numeric() {
            // Numeric only when every branch that can be returned is numeric, so a string branch
            // sends callers to value().
            return (then == null ? condition : then).numeric()
                    && (otherwise == null || otherwise.numeric());
        }
    }

    // ==================== math.* ========================================

    static final int SIN = 0, COS = 1, ABS = 2, CLAMP = 3, LERP = 4, MIN = 5,
            MAX = 6, FLOOR = 7, CEIL = 8, SQRT = 9, POW = 10, MOD = 11,
            ROUND = 12, TRUNC = 13, EXP = 14, LN = 15, ASIN = 16, ACOS = 17,
            ATAN = 18, ATAN2 = 19, PI = 20, RANDOM = 21, RANDOM_INTEGER = 22,
            D2R = 23, R2D = 24, SIGN = 25, COPY_SIGN = 26, LERP_ROTATE = 27,
            DIE_ROLL = 28, DIE_ROLL_INTEGER = 29, HERMITE_BLEND = 30;

    /**
     * Pairs each math function name with its id for the switch in math() and the number of
     * arguments it takes, for example clamp is {CLAMP, 3}.
     */
    static final Map<String, int[]> MATH = Map.ofEntries(
            Map.entry("sin", new int[]{SIN, 1}),
            Map.entry("cos", new int[]{COS, 1}),
            Map.entry("abs", new int[]{ABS, 1}),
            Map.entry("clamp", new int[]{CLAMP, 3}),
            Map.entry("lerp", new int[]{LERP, 3}),
            Map.entry("min", new int[]{MIN, 2}),
            Map.entry("max", new int[]{MAX, 2}),
            Map.entry("floor", new int[]{FLOOR, 1}),
            Map.entry("ceil", new int[]{CEIL, 1}),
            Map.entry("sqrt", new int[]{SQRT, 1}),
            Map.entry("pow", new int[]{POW, 2}),
            Map.entry("mod", new int[]{MOD, 2}),
            Map.entry("round", new int[]{ROUND, 1}),
            Map.entry("trunc", new int[]{TRUNC, 1}),
            Map.entry("exp", new int[]{EXP, 1}),
            Map.entry("ln", new int[]{LN, 1}),
            Map.entry("asin", new int[]{ASIN, 1}),
            Map.entry("acos", new int[]{ACOS, 1}),
            Map.entry("atan", new int[]{ATAN, 1}),
            Map.entry("atan2", new int[]{ATAN2, 2}),
            Map.entry("pi", new int[]{PI, 0}),
            Map.entry("random", new int[]{RANDOM, 2}),
            Map.entry("random_integer", new int[]{RANDOM_INTEGER, 2}),
            Map.entry("d2r", new int[]{D2R, 1}),
            Map.entry("r2d", new int[]{R2D, 1}),
            Map.entry("sign", new int[]{SIGN, 1}),
            Map.entry("copy_sign", new int[]{COPY_SIGN, 2}),
            Map.entry("lerp_rotate", new int[]{LERP_ROTATE, 3}),
            Map.entry("die_roll", new int[]{DIE_ROLL, 3}),
            Map.entry("die_roll_integer", new int[]{DIE_ROLL_INTEGER, 3}),
            Map.entry("hermite_blend", new int[]{HERMITE_BLEND, 1}));

    /** Whether a math function is a pure function of its arguments. */
    static boolean pure(int fn) {
        // The random and die-roll functions give a new result per call, so purity checks must not
        // fold or cache them.
        return fn != RANDOM && fn != RANDOM_INTEGER && fn != DIE_ROLL && fn != DIE_ROLL_INTEGER;
    }

    /**
     * Unused arguments arrive as 0.0. Trigonometry works in degrees: sin(90) converts 90 to PI/2
     * and returns 1.0, and the inverse functions convert their radian results back to degrees.
     */
    static double math(int fn, double a, double b, double c) {
        return switch (fn) {
            case SIN -> Math.sin(a * Math.PI / 180.0);
            case COS -> Math.cos(a * Math.PI / 180.0);
            case ABS -> Math.abs(a);
            // Bounds a into [b, c]: clamp(5, 0, 3) gives max(5, 0) = 5, then min(3, 5) = 3.
            case CLAMP -> Math.min(c, Math.max(a, b));
            case LERP -> MoLangMath.lerp(a, b, c);
            case MIN -> Math.min(a, b);
            case MAX -> Math.max(a, b);
            case FLOOR -> Math.floor(a);
            case CEIL -> Math.ceil(a);
            case SQRT -> Math.sqrt(a);
            case POW -> Math.pow(a, b);
            // Java remainder keeps the sign of the dividend: mod(-7, 3) gives -1.
            case MOD -> a % b;
            case ROUND -> Math.round(a);
            case TRUNC -> Math.floor(a);
            case EXP -> Math.exp(a);
            case LN -> Math.log(a);
            case ASIN -> Math.asin(a) * 180.0 / Math.PI;
            case ACOS -> Math.acos(a) * 180.0 / Math.PI;
            case ATAN -> Math.atan(a) * 180.0 / Math.PI;
            case ATAN2 -> Math.atan2(a, b) * 180.0 / Math.PI;
            case PI -> Math.PI;
            case RANDOM -> MoLangMath.random(a, b);
            case RANDOM_INTEGER -> MoLangMath.randomInt((int) a, (int) b);
            case D2R -> Math.toRadians(a);
            case R2D -> Math.toDegrees(a);
            // Zero counts as positive here, so sign(0) is 1.0.
            case SIGN -> a >= 0.0 ? 1.0 : -1.0;
            case COPY_SIGN -> Math.abs(a) * (b >= 0.0 ? 1 : -1);
            case LERP_ROTATE -> MoLangMath.lerpRotate(a, b, c);
            case DIE_ROLL -> MoLangMath.dieRoll(a, b, c);
            case DIE_ROLL_INTEGER -> MoLangMath.dieRollInt((int) a, (int) b, (int) c);
            case HERMITE_BLEND -> MoLangMath.hermiteBlend((int) a);
            // Only reachable with an id missing from this switch.
            default -> throw new IllegalStateException("math " + fn);
        };
    }

    /**
     * A {@code math.fn(...)} call. When the environment uses a math library other
     * than the default one, the call is resolved through the fallback; the switch
     * is the fast path for the default library.
     */
    static final class MathCall extends MolangNode {
        /**
         * Only the first three arguments are kept; missing ones are null and evaluate to 0.0,
         * which is how zero-argument pi works.
         */
        final int fn;
        final MolangNode first;
        final MolangNode second;
        final MolangNode third;
        /**
         * Resolves the same call through the environment, used when a non-default math library is
         * installed.
         */
        final Generic fallback;

        MathCall(int fn, MolangNode[] args, Generic fallback) {
            this.fn = fn;
            this.first = args.length > 0 ? args[0] : null;
            this.second = args.length > 1 ? args[1] : null;
            this.third = args.length > 2 ? args[2] : null;
            this.fallback = fallback;
        }

        @Override
        public double eval(MolangFrame frame) {
            // The inline switch runs when there is no environment or the environment still holds
            // the default MoLangMath.LIBRARY instance, compared by reference.
            if (frame.env == null || frame.env.math == MoLangMath.LIBRARY) {
                double a = first == null ? 0.0 : first.eval(frame);
                double b = second == null ? 0.0 : second.eval(frame);
                double c = third == null ? 0.0 : third.eval(frame);
                return math(fn, a, b, c);
            }
            return fallback.eval(frame);
        }

        @Override
        public MoValue value(MolangFrame frame) {
            if (frame.env == null || frame.env.math == MoLangMath.LIBRARY) {
                // Reuses eval on the fast path and boxes the double through FastDouble.of.
                return FastDouble.of(eval(frame));
            }
            return fallback.value(frame);
        }

        @Override
        public boolean numeric() {
            return true;
        }
    }

    /**
     * The {@code math.sin(x*f + p) * a + o} idiom (or its cosine form) fused into
     * one node.
     */
    static final class Sinusoid extends MolangNode {
        /**
         * Node whose value is the angle in degrees after scaling by multiplier and adding phase.
         */
        final MolangNode base;
        final double multiplier;
        final double phase;
        final double scale;
        final double offset;
        final boolean cosine;

        Sinusoid(MolangNode base, double multiplier, double phase, double scale, double offset,
                 boolean cosine) {
            this.base = base;
            this.multiplier = multiplier;
            this.phase = phase;
            this.scale = scale;
            this.offset = offset;
            this.cosine = cosine;
        }

        @Override
        public double eval(MolangFrame frame) {
            if (frame.env == null || frame.env.math == MoLangMath.LIBRARY) {
                // Example: base 45, multiplier 2, phase 0 gives 90 degrees, i.e. PI/2 radians; sin
                // yields 1, so the result is offset + scale.
                double angle = (base.eval(frame) * multiplier + phase) * Math.PI / 180.0;
                double wave = cosine ? Math.cos(angle) : Math.sin(angle);
                return offset + scale * wave;
            }
            // With a custom math library, the library's sin or cos is called through
            // MolangCompiler.callMath with the same degree argument, and scale and offset are
            // applied here.
            return offset + scale * MolangCompiler.callMath(frame, cosine ? "cos" : "sin",
                    base.eval(frame) * multiplier + phase);
        }

        @Override
        public boolean numeric() {
            return true;
        }
    }

    // ==================== query.* / q.* ==================================

    /**
     * A {@code query.*} call, optionally on a child of the struct it returns,
     * resolved at runtime against the live environment.
     */
    static final class Query extends MolangNode {
        final String name;
        /**
         * When non-null, the first query is called with no arguments and this function is looked
         * up on the struct it returns, as in query.name.child(args).
         */
        final String child;
        /**
         * An empty array means no parameters; MoParams.EMPTY is then used without building a list.
         */
        final MolangNode[] args;
        /**
         * Used when there is no environment or when the parent result is a struct other than a
         * QueryStruct.
         */
        final Generic fallback;

        Query(String name, String child, MolangNode[] args, Generic fallback) {
            this.name = name;
            this.child = child;
            this.args = args;
            this.fallback = fallback;
        }

        /**
         * Calls the named query function, or the child function of the query
         * struct it returns. Returns null without a query struct, and
         * {@code NOT_FAST} when the parent is some other struct.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private Object call(MolangFrame frame) {
            MoLangEnvironment env = frame.env;
            // Callers have already checked that env is non-null.
            QueryStruct query = env.query;
            if (query == null) {
                return null;
            }
            Function<MoParams, Object> function = (Function) query.functions.get(name);
            if (function == null) {
                // An unknown query name reads as zero rather than failing.
                return DoubleValue.ZERO;
            }
            MoParams params = args.length == 0 ? MoParams.EMPTY : params(frame);
            if (child == null) {
                return function.apply(params);
            }
            // Arguments always go to the innermost function; the parent gets MoParams.EMPTY.
            Object obj = function.apply(MoParams.EMPTY);
            if (obj instanceof QueryStruct struct) {
                Function<MoParams, Object> inner = (Function) struct.functions.get(child);
                return inner == null ? DoubleValue.ZERO : inner.apply(params);
            }
            if (obj instanceof MoStruct) {
                // A struct this fast path cannot walk is handed back as the sentinel so the caller
                // switches to fallback.
                return NOT_FAST;
            }
            return obj;
        }

        private MoParams params(MolangFrame frame) {
            List<MoValue> values = new ArrayList<>(args.length);
            for (MolangNode arg : args) {
                // Arguments are boxed because MoParams takes MoValues; they are evaluated left to
                // right on every call.
                values.add(arg.value(frame));
            }
            return new MoParams(frame.env, values);
        }

        @Override
        public double eval(MolangFrame frame) {
            if (frame.env == null) {
                return fallback.eval(frame);
            }
            Object obj = call(frame);
            // A missing query struct reads as 0.0 instead of going through fallback.
            if (obj == null) {
                return 0.0;
            }
            if (obj == NOT_FAST) {
                return fallback.eval(frame);
            }
            return toDouble(obj);
        }

        @Override
        public MoValue value(MolangFrame frame) {
            if (frame.env == null) {
                return fallback.value(frame);
            }
            Object obj = call(frame);
            if (obj == null) {
                return new FastDouble(0.0);
            }
            if (obj == NOT_FAST) {
                return fallback.value(frame);
            }
            return MoValue.of(obj);
        }
    }

    /**
     * Identity-only sentinel: it is compared with ==, so no real query result can ever match it.
     */
    private static final Object NOT_FAST = new Object();

    /**
     * {@code query.anim_time}: during animation evaluation the time comes out of
     * the frame instead of calling the query.
     */
    static final class AnimTime extends MolangNode {
        final Query query;

        AnimTime(Query query) {
            this.query = query;
        }

        @Override
        public boolean numeric() {
            return true;
        }

        @Override
        public double eval(MolangFrame frame) {
            // The frame's animTime is used only when the frame is evaluating the same environment
            // object as animEnv; otherwise the query is called as usual.
            return frame.env != null && frame.env == frame.animEnv ? frame.animTime : query.eval(frame);
        }

        @Override
        public MoValue value(MolangFrame frame) {
            return frame.env != null && frame.env == frame.animEnv
                    ? FastDouble.of(frame.animTime) : query.value(frame);
        }
    }

    // ==================== variables =====================================

    /** A {@code variable.*} or {@code temp.*} read. */
    static final class Var extends MolangNode {
        final boolean temp;
        final String name;
        /**
         * Slot index looked up once from the name, so SlotMap-backed variable maps can be read and
         * written by index.
         */
        final int slot;

        Var(boolean temp, String name) {
            this.temp = temp;
            this.name = name;
            this.slot = SlotMap.slot(name);
        }

        VariableStruct struct(MolangFrame frame) {
            // temp selects env.temp, otherwise env.variable; without an environment there is no
            // struct and reads give 0.
            return frame.env == null ? null : (temp ? frame.env.temp : frame.env.variable);
        }

        @Override
        public double eval(MolangFrame frame) {
            VariableStruct struct = struct(frame);
            if (struct == null) {
                return 0.0;
            }
            Map<String, MoValue> map = struct.getMap();
            // SlotMap maps are read by slot; any other map is looked up by name.
            if (map instanceof SlotMap slots) {
                return slots.readDouble(slot);
            }
            MoValue value = map.get(name);
            // Unset variables read as 0.0.
            return value == null ? 0.0 : value.asDouble();
        }

        @Override
        public MoValue value(MolangFrame frame) {
            VariableStruct struct = struct(frame);
            if (struct == null) {
                return new FastDouble(0.0);
            }
            Map<String, MoValue> map = struct.getMap();
            if (map instanceof SlotMap slots) {
                return slots.readValue(slot);
            }
            MoValue value = map.get(name);
            return value == null ? new FastDouble(0.0) : value;
        }
    }

    static final class Assign extends MolangNode {
        final Var target;
        final MolangNode expr;

        Assign(Var target, MolangNode expr) {
            this.target = target;
            this.expr = expr;
        }

        @Override
        public double eval(MolangFrame frame) {
            // Numeric expressions take the double path and are written with writeDouble when the
            // map is a SlotMap, so nothing is boxed there.
            if (expr.numeric()) {
                double n = expr.eval(frame);
                VariableStruct struct = target.struct(frame);
                // Without a struct the value is still computed and returned but is not stored
                // anywhere.
                if (struct != null) {
                    Map<String, MoValue> map = struct.getMap();
                    if (map instanceof SlotMap slots) {
                        slots.writeDouble(target.slot, n);
                    } else {
                        map.put(target.name, FastDouble.of(n));
                    }
                }
                return n;
            }
            // Non-numeric values go through the general path.
            return value(frame).asDouble();
        }

        @Override
        public MoValue value(MolangFrame frame) {
            // The expression is evaluated before the target struct is fetched.
            MoValue value = expr.value(frame);
            VariableStruct struct = target.struct(frame);
            if (struct != null) {
                Map<String, MoValue> map = struct.getMap();
                if (map instanceof SlotMap slots) {
                    slots.writeValue(target.slot, value);
                } else {
                    map.put(target.name, value);
                }
            }
            return value;
        }

        @Override
        public boolean numeric() {
            return expr.numeric();
        }
    }

    static final class Statements extends MolangNode {
        final MolangNode[] statements;

        Statements(MolangNode[] statements) {
            this.statements = statements;
        }

        @Override
        public double eval(MolangFrame frame) {
            // Each statement runs in order for its side effects, mostly assignments; their results
            // are discarded and the block always yields 0.0.
            for (MolangNode statement : statements) {
                statement.eval(frame);
            }
            return 0.0;
        }

        @Override
        public MoValue value(MolangFrame frame) {
            eval(frame);
            return DoubleValue.ZERO;
        }

        @Override
        public boolean numeric() {
            return true;
        }
    }

    // ==================== the general resolver ===========================

    /**
     * A general path or call, resolved through the environment's {@code
     * getValue(names, params)}.
     */
    static final class Generic extends MolangNode {
        /**
         * Path segments passed to env.getValue; copied with List.copyOf so later changes to the
         * caller's list do not affect this node.
         */
        final List<String> names;
        /**
         * Null means a plain path read with no parameter list; an array, even an empty one, makes
         * it a call with MoParams.
         */
        final MolangNode[] args;

        Generic(List<String> names, MolangNode[] args) {
            this.names = List.copyOf(names);
            this.args = args;
        }

        @Override
        public double eval(MolangFrame frame) {
            return value(frame).asDouble();
        }

        @Override
        public MoValue value(MolangFrame frame) {
            MoLangEnvironment env = frame.env;
            if (env == null) {
                // Without an environment every path reads as 0.
                return new FastDouble(0.0);
            }
            if (args == null) {
                return env.getValue(names.iterator());
            }
            ArrayList<MoValue> values = new ArrayList<>(args.length);
            for (MolangNode arg : args) {
                values.add(arg.value(frame));
            }
            return env.getValue(names.iterator(), new MoParams(env, values));
        }
    }

    // ==================== safety net =====================================

    /**
     * Holds an interpreting {@link Expression} and evaluates it on every call.
     */
    static final class Interpreted extends MolangNode {
        final Expression expression;

        Interpreted(Expression expression) {
            this.expression = expression;
        }

        @Override
        public double eval(MolangFrame frame) {
            // Always goes through value(), so the library decides how to convert the result.
            return value(frame).asDouble();
        }

        @Override
        public MoValue value(MolangFrame frame) {
            if (frame.env == null) {
                return new FastDouble(0.0);
            }
            // Uses the frame's scope when one is set, otherwise asks the frame for a fresh one
            // before the expression runs against env.
            return expression.evaluate(
                    frame.scope != null ? frame.scope : frame.freshScope(), frame.env);
        }
    }
}
