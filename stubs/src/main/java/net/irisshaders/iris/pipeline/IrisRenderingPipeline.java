// Stand-in for Iris's IrisRenderingPipeline (the shader pack pipeline): only the members this mod
// calls. It keeps the program set it was built from.
package net.irisshaders.iris.pipeline;

import net.irisshaders.iris.shaderpack.programs.ProgramSet;

public class IrisRenderingPipeline implements WorldRenderingPipeline {
    private final ProgramSet programSet;

    public IrisRenderingPipeline(ProgramSet programSet) {
        this.programSet = programSet;
    }

    private final net.irisshaders.iris.pathways.colorspace.ColorSpaceConverter colorSpaceConverter = null;

    /** Frees the pipeline's GL resources: GL, does nothing here. */
    public void destroy() {
    }
}
