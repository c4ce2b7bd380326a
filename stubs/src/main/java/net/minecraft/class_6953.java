// Stand-in for Minecraft's class_6953 (the noise router: the density functions terrain is made from): only the
// members this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_6953 {
    private final List<class_6910> functions;

    public class_6953(List<class_6910> functions) {
        this.functions = List.copyOf(functions);
    }

    /** A router of every function with the visitor applied through it. */
    public class_6953 method_41544(class_6910.class_6915 visitor) {
        List<class_6910> mapped = new ArrayList<>();
        for (class_6910 function : functions) mapped.add(function.method_40469(visitor));
        return new class_6953(mapped);
    }

    /** The router's functions (the host's part). */
    public List<class_6910> functions() {
        return functions;
    }
}
