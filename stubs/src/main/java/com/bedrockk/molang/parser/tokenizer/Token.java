// Stand-in for the MoLang library (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls. One token of MoLang source: a number, name, string, keyword or operator, with its text.
package com.bedrockk.molang.parser.tokenizer;

public class Token {
    public enum Type { NUMBER, NAME, STRING, SYMBOL, END }

    private final Type type;
    private final String text;

    public Token(Type type, String text) {
        this.type = type;
        this.text = text;
    }

    public Type getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
