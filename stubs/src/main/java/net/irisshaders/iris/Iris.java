// Stand-in for Iris's main class: only the members this mod calls. It reports the shader pack,
// pipeline manager and dimension it holds; the stand-in game loads no shader pack.
package net.irisshaders.iris;

import java.util.Optional;
import net.irisshaders.iris.pipeline.PipelineManager;
import net.irisshaders.iris.shaderpack.ShaderPack;
import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;

public class Iris {
    private static ShaderPack currentPack;
    private static PipelineManager pipelineManager;
    private static NamespacedId currentDimension;

    public static boolean isPackInUseQuick() {
        return currentPack != null;
    }

    public static Optional<ShaderPack> getCurrentPack() {
        return Optional.ofNullable(currentPack);
    }

    public static PipelineManager getPipelineManager() {
        return pipelineManager;
    }

    public static NamespacedId getCurrentDimension() {
        return currentDimension;
    }

    /** Drops the shader pipelines before a reload. */
    public static void destroyEverything() {
        pipelineManager = null;
    }
}
