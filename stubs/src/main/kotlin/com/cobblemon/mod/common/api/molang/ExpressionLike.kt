// Stand-in for Cobblemon's MoLang expression holders (one expression or a list of them): only the members this mod calls.
package com.cobblemon.mod.common.api.molang

import com.bedrockk.molang.Expression

interface ExpressionLike

/** One expression. */
class SingleExpression(val expr: Expression) : ExpressionLike

/** Expressions run in order; the last gives the value. */
class ListExpression(val exprs: List<Expression>) : ExpressionLike
