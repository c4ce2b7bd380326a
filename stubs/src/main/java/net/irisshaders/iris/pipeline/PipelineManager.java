// Stand-in for Iris's PipelineManager: only the members this mod calls. It holds one pipeline,
// built by its factory for the dimension asked for, and builds a new one when the dimension changes.
package net.irisshaders.iris.pipeline;

import java.util.function.Function;
import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;

public class PipelineManager {
    private final Function<NamespacedId, WorldRenderingPipeline> pipelineFactory;
    private WorldRenderingPipeline pipeline;
    private NamespacedId pipelineDimension;
    private int versionCounterForSodiumShaderReload;

    public PipelineManager(Function<NamespacedId, WorldRenderingPipeline> pipelineFactory) {
        this.pipelineFactory = pipelineFactory;
    }

    public WorldRenderingPipeline preparePipeline(NamespacedId dimension) {
        if (pipeline == null || !dimension.equals(pipelineDimension)) {
            pipeline = pipelineFactory.apply(dimension);
            pipelineDimension = dimension;
        }
        return pipeline;
    }

    public WorldRenderingPipeline getPipelineNullable() {
        return pipeline;
    }

    public void destroyPipeline() {
        pipeline = null;
        pipelineDimension = null;
    }
}
