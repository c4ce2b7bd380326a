// Stand-in for Iris's UniformHolder: only the members this mod calls.
package net.irisshaders.iris.gl.uniform;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.joml.Vector3f;
import org.joml.Vector3i;

public interface UniformHolder {
    UniformHolder uniform1b(UniformUpdateFrequency updateFrequency, String name, BooleanSupplier value);

    UniformHolder uniform3i(UniformUpdateFrequency updateFrequency, String name, Supplier<Vector3i> value);

    UniformHolder uniform3f(UniformUpdateFrequency updateFrequency, String name, Supplier<Vector3f> value);
}
