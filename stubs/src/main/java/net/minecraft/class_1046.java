// Stand-in for Minecraft's class_1046 (a downloaded player skin texture): only the members this mod
// calls.
package net.minecraft;

import java.io.File;

public class class_1046 extends class_1044 {
    /** The file the downloaded image is cached in. */
    private File field_5210;
}
