// Stand-in for the MoLang library (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls. a || b: either other than zero (b is not evaluated when a is not zero).
package com.bedrockk.molang.ast.binaryop;

import com.bedrockk.molang.Expression;
import com.bedrockk.molang.ast.BinaryOpExpression;
import com.bedrockk.molang.runtime.MoLangEnvironment;
import com.bedrockk.molang.runtime.MoScope;
import com.bedrockk.molang.runtime.value.DoubleValue;
import com.bedrockk.molang.runtime.value.MoValue;

public class BooleanOrExpression extends BinaryOpExpression {
    public BooleanOrExpression(Expression left, Expression right) {
        super(left, right);
    }

    @Override
    public MoValue evaluate(MoScope scope, MoLangEnvironment environment) {
        MoValue a = left.evaluate(scope, environment);
        return new DoubleValue(!a.equals(DoubleValue.ZERO) || !right.evaluate(scope, environment).equals(DoubleValue.ZERO));
    }
}
