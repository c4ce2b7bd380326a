// Stand-in for the MoLang library (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls. A value that holds named members.
package com.bedrockk.molang.runtime.struct;

import com.bedrockk.molang.runtime.MoParams;
import com.bedrockk.molang.runtime.value.MoValue;
import java.util.Iterator;

public interface MoStruct extends MoValue {
    /** The member the names lead to, called with the parameters where it is a function. */
    MoValue get(Iterator<String> names, MoParams params);

    /** Stores the value under the names. */
    void set(Iterator<String> names, MoValue value);

    @Override
    default double asDouble() {
        return 0.0;
    }
}
