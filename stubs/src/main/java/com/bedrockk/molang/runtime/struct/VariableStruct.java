// Stand-in for the MoLang library (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls. Variables by name; a name never set reads as zero, and a dotted name nests a struct.
package com.bedrockk.molang.runtime.struct;

import com.bedrockk.molang.runtime.MoParams;
import com.bedrockk.molang.runtime.value.DoubleValue;
import com.bedrockk.molang.runtime.value.MoValue;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VariableStruct implements MoStruct {
    private final Map<String, MoValue> map;

    public VariableStruct() {
        this(new HashMap<>());
    }

    public VariableStruct(Map<String, MoValue> map) {
        this.map = map;
    }

    public Map<String, MoValue> getMap() {
        return map;
    }

    @Override
    public MoValue get(Iterator<String> names, MoParams params) {
        MoValue value = map.getOrDefault(names.next(), new DoubleValue(0.0));
        if (names.hasNext() && value instanceof MoStruct struct) return struct.get(names, params);
        return value;
    }

    @Override
    public void set(Iterator<String> names, MoValue value) {
        String name = names.next();
        if (!names.hasNext()) {
            map.put(name, value);
            return;
        }
        MoValue inner = map.get(name);
        if (!(inner instanceof MoStruct)) {
            inner = new VariableStruct();
            map.put(name, inner);
        }
        ((MoStruct) inner).set(names, value);
    }

    /** Forgets every variable. */
    public void clear() {
        map.clear();
    }
}
