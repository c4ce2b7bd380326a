// Stand-in for the MoLang library (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls. A number literal.
package com.bedrockk.molang.ast;

import com.bedrockk.molang.runtime.MoLangEnvironment;
import com.bedrockk.molang.runtime.MoScope;
import com.bedrockk.molang.runtime.value.DoubleValue;
import com.bedrockk.molang.runtime.value.MoValue;

public class NumberExpression extends BaseExpression {
    private final DoubleValue value;

    public NumberExpression(double value) {
        this.value = new DoubleValue(value);
    }

    @Override
    public MoValue evaluate(MoScope scope, MoLangEnvironment environment) {
        return value;
    }
}
