/*
 * A DoubleValue built by passing null to the superclass and then setting its value field directly.
 */
package com.dorsalio.deltaclient.molang;

import com.bedrockk.molang.runtime.value.DoubleValue;

public final class FastDouble extends DoubleValue {
    public FastDouble(double value) {
        super(null);
        this.value = value;
    }

    public static DoubleValue of(double value) {
        return new FastDouble(value);
    }
}
