// Stand-in for the MoLang library (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls. continue: stops the enclosing loop's pass.
package com.bedrockk.molang.ast;

import com.bedrockk.molang.runtime.MoLangEnvironment;
import com.bedrockk.molang.runtime.MoScope;
import com.bedrockk.molang.runtime.value.DoubleValue;
import com.bedrockk.molang.runtime.value.MoValue;

public class ContinueExpression extends BaseExpression {
    @Override
    public MoValue evaluate(MoScope scope, MoLangEnvironment environment) {
        scope.setContinue(true);
        return DoubleValue.ZERO;
    }
}
