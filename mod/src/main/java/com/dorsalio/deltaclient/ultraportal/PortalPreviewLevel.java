/*
 * Marks a level as a portal preview that carries its own render distance in chunks.
 */
package com.dorsalio.deltaclient.ultraportal;

public interface PortalPreviewLevel { int portalRenderDistanceChunks(); }
