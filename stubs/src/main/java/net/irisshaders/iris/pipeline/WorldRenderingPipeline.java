// Stand-in for Iris's WorldRenderingPipeline: only the members this mod calls.
package net.irisshaders.iris.pipeline;

public interface WorldRenderingPipeline {
}
