// Stand-in for Vivecraft's WindowExtension (the desktop window's real size under VR): only the members this mod calls.
package org.vivecraft.client_vr.extensions;

public interface WindowExtension {
    int vivecraft$getActualScreenWidth();

    int vivecraft$getActualScreenHeight();
}
