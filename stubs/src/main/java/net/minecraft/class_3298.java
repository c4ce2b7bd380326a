// Stand-in for Minecraft's class_3298 (a resource): only the members this mod calls.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class class_3298 {
    private final URL url;

    class_3298(URL url) {
        this.url = url;
    }

    /** Opens the resource. */
    public InputStream method_14482() throws IOException {
        return url.openStream();
    }
}
