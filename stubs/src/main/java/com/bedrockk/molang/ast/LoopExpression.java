// Stand-in for the MoLang library (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls. loop(count, body): runs the body count times, or until it breaks or returns.
package com.bedrockk.molang.ast;

import com.bedrockk.molang.Expression;
import com.bedrockk.molang.runtime.MoLangEnvironment;
import com.bedrockk.molang.runtime.MoScope;
import com.bedrockk.molang.runtime.value.DoubleValue;
import com.bedrockk.molang.runtime.value.MoValue;

public class LoopExpression extends BaseExpression {
    private final Expression count;
    private final Expression body;

    public LoopExpression(Expression count, Expression body) {
        this.count = count;
        this.body = body;
    }

    public Expression getCount() {
        return count;
    }

    public Expression getBody() {
        return body;
    }

    @Override
    public MoValue evaluate(MoScope scope, MoLangEnvironment environment) {
        int times = (int) count.evaluate(scope, environment).asDouble();
        for (int i = 0; i < times; i++) {
            body.evaluate(scope, environment);
            scope.setContinue(false);
            if (scope.isBreak() || scope.getReturnValue() != null) break;
        }
        scope.setBreak(false);
        return DoubleValue.ZERO;
    }
}
