// Stand-in for Cobblemon's ExpressionAdapter (reads MoLang expressions from JSON): only the members this mod calls.
package com.cobblemon.mod.common.util.adapters

import com.bedrockk.molang.Expression
import com.cobblemon.mod.common.util.asExpression
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

object ExpressionAdapter : JsonDeserializer<Expression> {
    /** Parses the element's text as one expression. */
    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): Expression =
        json.asString.asExpression()
}
