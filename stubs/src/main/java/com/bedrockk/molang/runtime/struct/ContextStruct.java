// Stand-in for the MoLang library (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls. The values one execution is given, read as context.name.
package com.bedrockk.molang.runtime.struct;

import com.bedrockk.molang.runtime.value.MoValue;
import java.util.Map;

public class ContextStruct extends VariableStruct {
    public ContextStruct(Map<String, MoValue> map) {
        super(map);
    }
}
