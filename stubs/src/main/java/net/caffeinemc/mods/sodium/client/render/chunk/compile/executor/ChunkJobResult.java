// Stand-in for Sodium's ChunkJobResult (a finished job's output or error): only the members this mod
// calls.
package net.caffeinemc.mods.sodium.client.render.chunk.compile.executor;

public class ChunkJobResult<T> {
    private final T output;

    public ChunkJobResult(T output) {
        this.output = output;
    }

    /** The output. */
    public T unwrap() {
        return output;
    }
}
