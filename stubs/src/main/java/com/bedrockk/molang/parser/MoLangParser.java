// Stand-in for the MoLang library (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls. Parses MoLang source into an expression tree: statements split by ";", then
// assignment, "? :", "||", "&&", "== !=", "< <= > >=", "+ -", "* /", the unary "- + !", calls and
// "[index]". Names are read in lower case, and the short struct names q, v, t and c stand for query,
// variable, temp and context. Malformed source throws an IllegalArgumentException.
package com.bedrockk.molang.parser;

import com.bedrockk.molang.Expression;
import com.bedrockk.molang.ast.ArrayAccessExpression;
import com.bedrockk.molang.ast.AssignExpression;
import com.bedrockk.molang.ast.BooleanExpression;
import com.bedrockk.molang.ast.BooleanNotExpression;
import com.bedrockk.molang.ast.BreakExpression;
import com.bedrockk.molang.ast.ContinueExpression;
import com.bedrockk.molang.ast.ForEachExpression;
import com.bedrockk.molang.ast.FuncCallExpression;
import com.bedrockk.molang.ast.LoopExpression;
import com.bedrockk.molang.ast.NameExpression;
import com.bedrockk.molang.ast.ReturnExpression;
import com.bedrockk.molang.ast.StatementExpression;
import com.bedrockk.molang.ast.StringExpression;
import com.bedrockk.molang.ast.TernaryExpression;
import com.bedrockk.molang.ast.UnaryMinusExpression;
import com.bedrockk.molang.ast.UnaryPlusExpression;
import com.bedrockk.molang.ast.binaryop.BooleanAndExpression;
import com.bedrockk.molang.ast.binaryop.BooleanOrExpression;
import com.bedrockk.molang.ast.binaryop.DivideExpression;
import com.bedrockk.molang.ast.binaryop.EqualExpression;
import com.bedrockk.molang.ast.binaryop.GreaterExpression;
import com.bedrockk.molang.ast.binaryop.GreaterOrEqualExpression;
import com.bedrockk.molang.ast.binaryop.MinusExpression;
import com.bedrockk.molang.ast.binaryop.NotEqualExpression;
import com.bedrockk.molang.ast.binaryop.PlusExpression;
import com.bedrockk.molang.ast.binaryop.PowExpression;
import com.bedrockk.molang.ast.binaryop.SmallerExpression;
import com.bedrockk.molang.ast.binaryop.SmallerOrEqualExpression;
import com.bedrockk.molang.parser.parselet.NumberParselet;
import com.bedrockk.molang.parser.tokenizer.Token;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MoLangParser {
    /**
     * The tokens "??" and "->" are produced here, but no parse rule accepts them, so any source
     * that uses them throws an IllegalArgumentException in this stub. The MoLang library, by
     * contrast, parses them as the null-coalescing and arrow operators.
     */
    private static final List<String> SYMBOLS = List.of("==", "!=", "<=", ">=", "&&", "||", "??", "->",
            "+", "-", "*", "/", "<", ">", "!", "?", ":", "=", "(", ")", "{", "}", "[", "]", ",", ";");
    private static final Map<String, String> ALIASES = Map.of("q", "query", "v", "variable", "t", "temp", "c", "context");
    private static final NumberParselet NUMBERS = new NumberParselet();

    private final String source;
    private final List<Token> tokens = new ArrayList<>();
    private int position;

    public MoLangParser(String source) {
        this.source = source;
        tokenize();
    }

    /** The whole source as one expression; several statements make a statement expression. */
    public Expression parseExpression() {
        List<Expression> statements = new ArrayList<>();
        boolean semicolon = false;
        while (peek().getType() != Token.Type.END) {
            if (accept(";")) {
                semicolon = true;
                continue;
            }
            statements.add(parseAssignment());
            if (peek().getType() == Token.Type.END) break;
            expect(";");
            semicolon = true;
        }
        if (statements.isEmpty()) throw new IllegalArgumentException("Empty MoLang expression");
        Expression result = statements.size() == 1 && !semicolon ? statements.getFirst()
                : new StatementExpression(statements.toArray(new Expression[0]));
        result.setOriginalString(source);
        return result;
    }

    private Expression parseAssignment() {
        Expression left = parseTernary();
        if (accept("=")) return new AssignExpression(left, parseAssignment());
        return left;
    }

    private Expression parseTernary() {
        Expression condition = parseOr();
        if (!accept("?")) return condition;
        Expression then = parseTernary();
        Expression otherwise = accept(":") ? parseTernary() : null;
        return new TernaryExpression(condition, then, otherwise);
    }

    private Expression parseOr() {
        Expression left = parseAnd();
        while (accept("||")) left = new BooleanOrExpression(left, parseAnd());
        return left;
    }

    private Expression parseAnd() {
        Expression left = parseEquality();
        while (accept("&&")) left = new BooleanAndExpression(left, parseEquality());
        return left;
    }

    private Expression parseEquality() {
        Expression left = parseComparison();
        while (true) {
            if (accept("==")) left = new EqualExpression(left, parseComparison());
            else if (accept("!=")) left = new NotEqualExpression(left, parseComparison());
            else return left;
        }
    }

    private Expression parseComparison() {
        Expression left = parseSum();
        while (true) {
            if (accept("<")) left = new SmallerExpression(left, parseSum());
            else if (accept("<=")) left = new SmallerOrEqualExpression(left, parseSum());
            else if (accept(">")) left = new GreaterExpression(left, parseSum());
            else if (accept(">=")) left = new GreaterOrEqualExpression(left, parseSum());
            else return left;
        }
    }

    private Expression parseSum() {
        Expression left = parseProduct();
        while (true) {
            if (accept("+")) left = new PlusExpression(left, parseProduct());
            else if (accept("-")) left = new MinusExpression(left, parseProduct());
            else return left;
        }
    }

    private Expression parseProduct() {
        Expression left = parseUnary();
        while (true) {
            if (accept("*")) left = new PowExpression(left, parseUnary());
            else if (accept("/")) left = new DivideExpression(left, parseUnary());
            else return left;
        }
    }

    private Expression parseUnary() {
        if (accept("-")) return new UnaryMinusExpression(parseUnary());
        if (accept("+")) return new UnaryPlusExpression(parseUnary());
        if (accept("!")) return new BooleanNotExpression(parseUnary());
        Expression expression = parsePrimary();
        while (true) {
            if (accept("(")) {
                expression = new FuncCallExpression(expression, arguments().toArray(new Expression[0]));
            } else if (accept("[")) {
                Expression index = parseAssignment();
                expect("]");
                expression = new ArrayAccessExpression(expression, index);
            } else {
                return expression;
            }
        }
    }

    private List<Expression> arguments() {
        List<Expression> args = new ArrayList<>();
        if (accept(")")) return args;
        do {
            args.add(parseAssignment());
        } while (accept(","));
        expect(")");
        return args;
    }

    private Expression parsePrimary() {
        Token token = next();
        switch (token.getType()) {
            case NUMBER:
                return NUMBERS.parse(this, token);
            case STRING:
                return new StringExpression(token.getText());
            case NAME:
                return name(token.getText());
            case SYMBOL:
                if (token.getText().equals("(")) {
                    Expression inner = parseAssignment();
                    expect(")");
                    return inner;
                }
                if (token.getText().equals("{")) {
                    List<Expression> statements = new ArrayList<>();
                    while (!accept("}")) {
                        if (accept(";")) continue;
                        statements.add(parseAssignment());
                    }
                    return new StatementExpression(statements.toArray(new Expression[0]));
                }
                break;
            default:
                break;
        }
        throw new IllegalArgumentException("Unexpected '" + token.getText() + "' in MoLang: " + source);
    }

    private Expression name(String text) {
        switch (text) {
            case "true":
                return new BooleanExpression(true);
            case "false":
                return new BooleanExpression(false);
            case "return":
                return new ReturnExpression(parseAssignment());
            case "break":
                return new BreakExpression();
            case "continue":
                return new ContinueExpression();
            case "loop": {
                expect("(");
                List<Expression> args = arguments();
                if (args.size() != 2) throw new IllegalArgumentException("loop takes a count and a body: " + source);
                return new LoopExpression(args.get(0), args.get(1));
            }
            case "for_each": {
                expect("(");
                List<Expression> args = arguments();
                if (args.size() != 3) throw new IllegalArgumentException("for_each takes a variable, an array and a body: " + source);
                return new ForEachExpression(args.get(0), args.get(1), args.get(2));
            }
            default:
                List<String> names = new ArrayList<>(Arrays.asList(text.split("\\.")));
                names.set(0, ALIASES.getOrDefault(names.getFirst(), names.getFirst()));
                return new NameExpression(names);
        }
    }

    private Token peek() {
        return tokens.get(position);
    }

    private Token next() {
        Token token = tokens.get(position);
        if (token.getType() != Token.Type.END) position++;
        return token;
    }

    private boolean accept(String symbol) {
        Token token = peek();
        if (token.getType() == Token.Type.SYMBOL && token.getText().equals(symbol)) {
            position++;
            return true;
        }
        return false;
    }

    private void expect(String symbol) {
        if (!accept(symbol)) throw new IllegalArgumentException("Expected '" + symbol + "' in MoLang: " + source);
    }

    private void tokenize() {
        int i = 0;
        int length = source.length();
        while (i < length) {
            char c = source.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (Character.isDigit(c) || c == '.' && i + 1 < length && Character.isDigit(source.charAt(i + 1))) {
                int start = i;
                while (i < length && (Character.isDigit(source.charAt(i)) || source.charAt(i) == '.')) i++;
                tokens.add(new Token(Token.Type.NUMBER, source.substring(start, i)));
                if (i < length && (source.charAt(i) == 'f' || source.charAt(i) == 'F')) i++;
            } else if (Character.isLetter(c) || c == '_') {
                int start = i;
                while (i < length && (Character.isLetterOrDigit(source.charAt(i)) || source.charAt(i) == '_' || source.charAt(i) == '.')) i++;
                tokens.add(new Token(Token.Type.NAME, source.substring(start, i).toLowerCase(Locale.ROOT)));
            } else if (c == '\'') {
                int end = source.indexOf('\'', i + 1);
                if (end < 0) throw new IllegalArgumentException("Unclosed string in MoLang: " + source);
                tokens.add(new Token(Token.Type.STRING, source.substring(i + 1, end)));
                i = end + 1;
            } else {
                String symbol = null;
                for (String candidate : SYMBOLS) {
                    if (source.startsWith(candidate, i)) {
                        symbol = candidate;
                        break;
                    }
                }
                if (symbol == null) throw new IllegalArgumentException("Unexpected '" + c + "' in MoLang: " + source);
                tokens.add(new Token(Token.Type.SYMBOL, symbol));
                i += symbol.length();
            }
        }
        tokens.add(new Token(Token.Type.END, ""));
    }
}
