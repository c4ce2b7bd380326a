// Stand-in for the MoLang library (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls. A true or false literal.
package com.bedrockk.molang.ast;

import com.bedrockk.molang.runtime.MoLangEnvironment;
import com.bedrockk.molang.runtime.MoScope;
import com.bedrockk.molang.runtime.value.DoubleValue;
import com.bedrockk.molang.runtime.value.MoValue;

public class BooleanExpression extends BaseExpression {
    private final boolean value;

    public BooleanExpression(boolean value) {
        this.value = value;
    }

    public boolean isValue() {
        return value;
    }

    @Override
    public MoValue evaluate(MoScope scope, MoLangEnvironment environment) {
        return value ? DoubleValue.ONE : DoubleValue.ZERO;
    }
}
