// Stand-in for the MoLang library (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls. An expression parsed from MoLang source, evaluated in a scope and environment.
package com.bedrockk.molang;

import com.bedrockk.molang.runtime.MoLangEnvironment;
import com.bedrockk.molang.runtime.MoScope;
import com.bedrockk.molang.runtime.value.MoValue;

public interface Expression {
    String getOriginalString();

    void setOriginalString(String string);

    MoValue evaluate(MoScope scope, MoLangEnvironment environment);

    /** Only names can be assigned to. */
    default void assign(MoScope scope, MoLangEnvironment environment, MoValue value) {
        throw new IllegalStateException("Cannot assign to " + getOriginalString());
    }
}
