// Stand-in for the MoLang library (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls. The math struct: the functions of math.name, angles in degrees.
package com.bedrockk.molang.runtime;

import com.bedrockk.molang.runtime.struct.QueryStruct;
import com.bedrockk.molang.runtime.value.DoubleValue;
import java.util.HashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.ToDoubleFunction;

public final class MoLangMath {
    private MoLangMath() {
    }

    public static final QueryStruct LIBRARY = new QueryStruct(new HashMap<>());

    private static void function(String name, ToDoubleFunction<MoParams> body) {
        LIBRARY.addFunction(name, params -> new DoubleValue(body.applyAsDouble(params)));
    }

    static {
        function("sin", p -> Math.sin(p.getDouble(0) * Math.PI / 180.0));
        function("cos", p -> Math.cos(p.getDouble(0) * Math.PI / 180.0));
        function("abs", p -> Math.abs(p.getDouble(0)));
        function("clamp", p -> Math.min(p.getDouble(2), Math.max(p.getDouble(0), p.getDouble(1))));
        function("lerp", p -> lerp(p.getDouble(0), p.getDouble(1), p.getDouble(2)));
        function("min", p -> Math.min(p.getDouble(0), p.getDouble(1)));
        function("max", p -> Math.max(p.getDouble(0), p.getDouble(1)));
        function("floor", p -> Math.floor(p.getDouble(0)));
        function("ceil", p -> Math.ceil(p.getDouble(0)));
        function("sqrt", p -> Math.sqrt(p.getDouble(0)));
        function("pow", p -> Math.pow(p.getDouble(0), p.getDouble(1)));
        function("mod", p -> p.getDouble(0) % p.getDouble(1));
        function("round", p -> Math.round(p.getDouble(0)));
        function("trunc", p -> Math.floor(p.getDouble(0)));
        function("exp", p -> Math.exp(p.getDouble(0)));
        function("ln", p -> Math.log(p.getDouble(0)));
        function("asin", p -> Math.asin(p.getDouble(0)) * 180.0 / Math.PI);
        function("acos", p -> Math.acos(p.getDouble(0)) * 180.0 / Math.PI);
        function("atan", p -> Math.atan(p.getDouble(0)) * 180.0 / Math.PI);
        function("atan2", p -> Math.atan2(p.getDouble(0), p.getDouble(1)) * 180.0 / Math.PI);
        function("pi", p -> Math.PI);
        function("random", p -> random(p.getDouble(0), p.getDouble(1)));
        function("random_integer", p -> randomInt((int) p.getDouble(0), (int) p.getDouble(1)));
        function("d2r", p -> Math.toRadians(p.getDouble(0)));
        function("r2d", p -> Math.toDegrees(p.getDouble(0)));
        function("sign", p -> p.getDouble(0) >= 0.0 ? 1.0 : -1.0);
        function("copy_sign", p -> Math.abs(p.getDouble(0)) * (p.getDouble(1) >= 0.0 ? 1 : -1));
        function("lerp_rotate", p -> lerpRotate(p.getDouble(0), p.getDouble(1), p.getDouble(2)));
        function("die_roll", p -> dieRoll(p.getDouble(0), p.getDouble(1), p.getDouble(2)));
        function("die_roll_integer", p -> dieRollInt((int) p.getDouble(0), (int) p.getDouble(1), (int) p.getDouble(2)));
        function("hermite_blend", p -> hermiteBlend((int) p.getDouble(0)));
    }

    public static double lerp(double start, double end, double amount) {
        return start + (end - start) * amount;
    }

    /** Lerps between two angles in degrees along the shorter way round. */
    public static double lerpRotate(double start, double end, double amount) {
        double difference = ((end - start) % 360 + 540) % 360 - 180;
        return start + difference * amount;
    }

    public static double random(double low, double high) {
        return low + ThreadLocalRandom.current().nextDouble() * (high - low);
    }

    public static int randomInt(int low, int high) {
        return low + ThreadLocalRandom.current().nextInt(Math.max(1, high - low + 1));
    }

    /** The sum of num rolls of a die between low and high. */
    public static double dieRoll(double num, double low, double high) {
        double sum = 0;
        for (int i = 0; i < (int) num; i++) sum += random(low, high);
        return sum;
    }

    public static int dieRollInt(int num, int low, int high) {
        int sum = 0;
        for (int i = 0; i < num; i++) sum += randomInt(low, high);
        return sum;
    }

    /** 3t² - 2t³. */
    public static double hermiteBlend(int value) {
        return 3.0 * value * value - 2.0 * value * value * value;
    }
}
