// Stand-in for the MoLang library (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls. A call of a named function with arguments.
package com.bedrockk.molang.ast;

import com.bedrockk.molang.Expression;
import com.bedrockk.molang.runtime.MoLangEnvironment;
import com.bedrockk.molang.runtime.MoParams;
import com.bedrockk.molang.runtime.MoScope;
import com.bedrockk.molang.runtime.value.DoubleValue;
import com.bedrockk.molang.runtime.value.MoValue;
import java.util.ArrayList;
import java.util.List;

public class FuncCallExpression extends BaseExpression {
    private final Expression name;
    private final Expression[] args;

    public FuncCallExpression(Expression name, Expression[] args) {
        this.name = name;
        this.args = args;
    }

    public Expression getName() {
        return name;
    }

    public Expression[] getArgs() {
        return args;
    }

    @Override
    public MoValue evaluate(MoScope scope, MoLangEnvironment environment) {
        if (!(name instanceof NameExpression named)) return DoubleValue.ZERO;
        List<MoValue> values = new ArrayList<>(args.length);
        for (Expression arg : args) values.add(arg.evaluate(scope, environment));
        return environment.getValue(named.getNames().iterator(), new MoParams(environment, values));
    }
}
