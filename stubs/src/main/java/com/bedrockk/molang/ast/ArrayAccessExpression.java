// Stand-in for the MoLang library (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls. array[index]: the struct's value under the whole-number index.
package com.bedrockk.molang.ast;

import com.bedrockk.molang.Expression;
import com.bedrockk.molang.runtime.MoLangEnvironment;
import com.bedrockk.molang.runtime.MoScope;
import com.bedrockk.molang.runtime.value.DoubleValue;
import com.bedrockk.molang.runtime.value.MoValue;
import com.bedrockk.molang.runtime.MoParams;
import com.bedrockk.molang.runtime.struct.MoStruct;
import java.util.List;

public class ArrayAccessExpression extends BaseExpression {
    private final Expression array;
    private final Expression index;

    public ArrayAccessExpression(Expression array, Expression index) {
        this.array = array;
        this.index = index;
    }

    public Expression getArray() {
        return array;
    }

    public Expression getIndex() {
        return index;
    }

    @Override
    public MoValue evaluate(MoScope scope, MoLangEnvironment environment) {
        if (!(array.evaluate(scope, environment) instanceof MoStruct struct)) return DoubleValue.ZERO;
        String key = String.valueOf((int) index.evaluate(scope, environment).asDouble());
        return struct.get(List.of(key).iterator(), MoParams.EMPTY);
    }
}
