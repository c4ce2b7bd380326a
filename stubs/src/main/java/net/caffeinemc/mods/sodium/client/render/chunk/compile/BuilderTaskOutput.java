// Stand-in for Sodium's BuilderTaskOutput (what a section build or sort produced): only the members
// this mod calls (it names the type).
package net.caffeinemc.mods.sodium.client.render.chunk.compile;

public abstract class BuilderTaskOutput {
}
