// Stand-in for the MoLang library (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls. Parses a number token (an "f" suffix is allowed) into a number expression.
package com.bedrockk.molang.parser.parselet;

import com.bedrockk.molang.Expression;
import com.bedrockk.molang.ast.NumberExpression;
import com.bedrockk.molang.parser.MoLangParser;
import com.bedrockk.molang.parser.tokenizer.Token;

public class NumberParselet {
    public Expression parse(MoLangParser parser, Token token) {
        return new NumberExpression(Double.parseDouble(token.getText()));
    }
}
