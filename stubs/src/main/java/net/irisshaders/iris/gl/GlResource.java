// Stand-in for Iris's GlResource (an object with a GL id): only the members this mod calls.
package net.irisshaders.iris.gl;

public abstract class GlResource {
    private int id;

    protected GlResource(int id) {
        this.id = id;
    }

    protected int getGlId() {
        return id;
    }
}
