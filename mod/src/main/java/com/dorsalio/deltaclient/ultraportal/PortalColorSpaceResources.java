/*
 * Takes the owning level as an untyped Object and returns a boolean result.
 */
package com.dorsalio.deltaclient.ultraportal;

/** Colour-space resources that can be destroyed for a portal preview. */
public interface PortalColorSpaceResources {
    boolean delta$destroyForPreview(Object owningLevel);
}
