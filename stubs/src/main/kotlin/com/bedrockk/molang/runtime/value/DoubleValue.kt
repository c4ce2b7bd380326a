// Stand-in for the MoLang values (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls.
package com.bedrockk.molang.runtime.value

interface MoValue {
    fun asDouble(): Double

    /** The value as text. */
    fun asString(): String = asDouble().toString()

    companion object {
        /** Wraps a plain result: a value stays itself, numbers, booleans and JSON primitives convert. */
        @JvmStatic
        fun of(value: Any?): MoValue = when (value) {
            is MoValue -> value
            is String -> StringValue(value)
            is com.google.gson.JsonPrimitive ->
                if (value.isString) StringValue(value.asString) else DoubleValue(if (value.isBoolean) value.asBoolean else value.asDouble)
            else -> DoubleValue(value)
        }
    }
}

/** A number; true and false are one and zero, anything else not a number is zero. */
open class DoubleValue(value: Any?) : MoValue {
    constructor(value: Boolean) : this(value as Any?)

    @JvmField
    var value: Double = when (value) {
        is Number -> value.toDouble()
        is Boolean -> if (value) 1.0 else 0.0
        else -> 0.0
    }

    override fun asDouble() = value

    override fun equals(other: Any?) = other is DoubleValue && other.value == value

    override fun hashCode() = value.hashCode()

    companion object {
        @JvmField
        val ZERO = DoubleValue(0.0)

        @JvmField
        val ONE = DoubleValue(1.0)
    }
}
