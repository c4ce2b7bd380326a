// Stand-in for the MoLang library (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls. for_each(variable, array, body): runs the body once per value of a struct, the variable
// holding the value.
package com.bedrockk.molang.ast;

import com.bedrockk.molang.Expression;
import com.bedrockk.molang.runtime.MoLangEnvironment;
import com.bedrockk.molang.runtime.MoScope;
import com.bedrockk.molang.runtime.value.DoubleValue;
import com.bedrockk.molang.runtime.value.MoValue;
import com.bedrockk.molang.runtime.struct.VariableStruct;
import java.util.ArrayList;

public class ForEachExpression extends BaseExpression {
    private final Expression variable;
    private final Expression array;
    private final Expression body;

    public ForEachExpression(Expression variable, Expression array, Expression body) {
        this.variable = variable;
        this.array = array;
        this.body = body;
    }

    public Expression getVariable() {
        return variable;
    }

    public Expression getArray() {
        return array;
    }

    public Expression getBody() {
        return body;
    }

    @Override
    public MoValue evaluate(MoScope scope, MoLangEnvironment environment) {
        if (!(array.evaluate(scope, environment) instanceof VariableStruct struct)) return DoubleValue.ZERO;
        for (MoValue value : new ArrayList<>(struct.getMap().values())) {
            variable.assign(scope, environment, value);
            body.evaluate(scope, environment);
            scope.setContinue(false);
            if (scope.isBreak() || scope.getReturnValue() != null) break;
        }
        scope.setBreak(false);
        return DoubleValue.ZERO;
    }
}
