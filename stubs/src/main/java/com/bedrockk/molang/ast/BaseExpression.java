// Stand-in for the MoLang library (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls. The part every expression shares: the source text it was parsed from.
package com.bedrockk.molang.ast;

import com.bedrockk.molang.Expression;

public abstract class BaseExpression implements Expression {
    private String originalString;

    @Override
    public String getOriginalString() {
        return originalString;
    }

    @Override
    public void setOriginalString(String string) {
        this.originalString = string;
    }
}
