/*
 * Declares one method that builds a context struct from a map of mutable variable values.
 */
package com.dorsalio.deltaclient.molang;

import com.bedrockk.molang.runtime.struct.ContextStruct;
import com.bedrockk.molang.runtime.value.MoValue;

import java.util.Map;

public interface DeltaRuntime {
    ContextStruct deltaclient$context(Map<String, MoValue> mutableVariables);
}
