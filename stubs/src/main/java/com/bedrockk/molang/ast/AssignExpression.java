// Stand-in for the MoLang library (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls. name = value: stores the value under the name and gives it back.
package com.bedrockk.molang.ast;

import com.bedrockk.molang.Expression;
import com.bedrockk.molang.runtime.MoLangEnvironment;
import com.bedrockk.molang.runtime.MoScope;
import com.bedrockk.molang.runtime.value.DoubleValue;
import com.bedrockk.molang.runtime.value.MoValue;

public class AssignExpression extends BaseExpression {
    private final Expression variable;
    private final Expression expr;

    public AssignExpression(Expression variable, Expression expr) {
        this.variable = variable;
        this.expr = expr;
    }

    public Expression getVariable() {
        return variable;
    }

    public Expression getExpr() {
        return expr;
    }

    @Override
    public MoValue evaluate(MoScope scope, MoLangEnvironment environment) {
        MoValue value = expr.evaluate(scope, environment);
        variable.assign(scope, environment, value);
        return value;
    }
}
