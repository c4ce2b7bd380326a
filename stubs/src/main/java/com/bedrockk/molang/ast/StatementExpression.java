// Stand-in for the MoLang library (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls. Statements separated by semicolons, run in order until one returns, breaks or continues; the
// value of the whole is the returned value, or zero.
package com.bedrockk.molang.ast;

import com.bedrockk.molang.Expression;
import com.bedrockk.molang.runtime.MoLangEnvironment;
import com.bedrockk.molang.runtime.MoScope;
import com.bedrockk.molang.runtime.value.DoubleValue;
import com.bedrockk.molang.runtime.value.MoValue;

public class StatementExpression extends BaseExpression {
    private final Expression[] expressions;

    public StatementExpression(Expression[] expressions) {
        this.expressions = expressions;
    }

    public Expression[] getExpressions() {
        return expressions;
    }

    @Override
    public MoValue evaluate(MoScope scope, MoLangEnvironment environment) {
        for (Expression expression : expressions) {
            expression.evaluate(scope, environment);
            if (scope.getReturnValue() != null) return scope.getReturnValue();
            if (scope.isBreak() || scope.isContinue()) break;
        }
        return DoubleValue.ZERO;
    }
}
