// Stand-in for the MoLang library (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls. a + b: a sum, or the joined text when either side is a string.
package com.bedrockk.molang.ast.binaryop;

import com.bedrockk.molang.Expression;
import com.bedrockk.molang.ast.BinaryOpExpression;
import com.bedrockk.molang.runtime.MoLangEnvironment;
import com.bedrockk.molang.runtime.MoScope;
import com.bedrockk.molang.runtime.value.DoubleValue;
import com.bedrockk.molang.runtime.value.MoValue;
import com.bedrockk.molang.runtime.value.StringValue;

public class PlusExpression extends BinaryOpExpression {
    public PlusExpression(Expression left, Expression right) {
        super(left, right);
    }

    @Override
    public MoValue evaluate(MoScope scope, MoLangEnvironment environment) {
        MoValue a = left.evaluate(scope, environment);
        MoValue b = right.evaluate(scope, environment);
        if (a instanceof StringValue || b instanceof StringValue) return new StringValue(a.asString() + b.asString());
        return new DoubleValue(a.asDouble() + b.asDouble());
    }
}
