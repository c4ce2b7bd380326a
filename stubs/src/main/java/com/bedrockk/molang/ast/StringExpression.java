// Stand-in for the MoLang library (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls. A quoted string literal.
package com.bedrockk.molang.ast;

import com.bedrockk.molang.runtime.MoLangEnvironment;
import com.bedrockk.molang.runtime.MoScope;
import com.bedrockk.molang.runtime.value.MoValue;
import com.bedrockk.molang.runtime.value.StringValue;

public class StringExpression extends BaseExpression {
    private final MoValue string;

    public StringExpression(String string) {
        this.string = new StringValue(string);
    }

    public MoValue getString() {
        return string;
    }

    @Override
    public MoValue evaluate(MoScope scope, MoLangEnvironment environment) {
        return string;
    }
}
