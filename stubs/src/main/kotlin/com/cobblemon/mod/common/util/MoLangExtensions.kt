// Stand-in for Cobblemon's MoLang parameter helpers: only the members this mod calls. A missing
// argument reads as null.
package com.cobblemon.mod.common.util

import com.bedrockk.molang.runtime.MoParams

fun MoParams.getDoubleOrNull(index: Int): Double? = params.getOrNull(index)?.asDouble()

fun MoParams.getIntOrNull(index: Int): Int? = getDoubleOrNull(index)?.toInt()

/** Parses the text as one MoLang expression; empty text reads as 0.0. */
fun String.asExpression(): com.bedrockk.molang.Expression =
    com.bedrockk.molang.parser.MoLangParser(ifEmpty { "0.0" }).parseExpression()

/** Evaluates the expression in the runtime with the context values. */
fun com.bedrockk.molang.runtime.MoLangRuntime.resolve(
    expression: com.bedrockk.molang.Expression,
    context: Map<String, com.bedrockk.molang.runtime.value.MoValue> = mapOf(),
): com.bedrockk.molang.runtime.value.MoValue = execute(expression, context)
