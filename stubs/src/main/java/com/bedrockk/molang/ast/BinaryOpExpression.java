// Stand-in for the MoLang library (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls. An operator between two expressions.
package com.bedrockk.molang.ast;

import com.bedrockk.molang.Expression;

public abstract class BinaryOpExpression extends BaseExpression {
    protected final Expression left;
    protected final Expression right;

    protected BinaryOpExpression(Expression left, Expression right) {
        this.left = left;
        this.right = right;
    }

    public Expression getLeft() {
        return left;
    }

    public Expression getRight() {
        return right;
    }
}
