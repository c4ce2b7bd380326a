/*
 * Gives an object one slot holding a renderer and its generation, which are always set together by
 * a single call.
 */
package com.dorsalio.deltaclient.render;

/**
 * A per-object slot holding a cached renderer together with the generation it was resolved
 * against.
 */
public interface RendererSlot {
  Object deltaclient$renderer();

  int deltaclient$rendererGeneration();

  void deltaclient$setRenderer(Object renderer, int generation);
}
