// Stand-in for the MoLang values (com.bedrockk.molang, which Cobblemon ships): only the members
// this mod calls.
package com.bedrockk.molang.runtime.value

interface MoValue {
    fun asDouble(): Double
}

class DoubleValue(val value: Double) : MoValue {
    constructor(value: Boolean) : this(if (value) 1.0 else 0.0)

    override fun asDouble() = value
}
