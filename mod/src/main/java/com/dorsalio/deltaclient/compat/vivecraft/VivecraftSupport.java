/*
 * Reports whether the loaded "vivecraft" mod has an accepted version by matching its friendly
 * version string against a fixed 1.21.1-1.3.N pattern and comparing N; a missing mod counts as
 * unsupported.
 */
package com.dorsalio.deltaclient.compat.vivecraft;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;

public final class VivecraftSupport {
    private static final Pattern VERSION = Pattern.compile("1\\.21\\.1-1\\.3\\.(\\d+)(?:[+-].*)?");

    private VivecraftSupport() {
    }

    // Only Vivecraft 1.21.1-1.3.15 and later patch releases are supported.
    public static boolean isSupported() {
        return FabricLoader.getInstance().getModContainer("vivecraft")
                .map(mod -> {
                    Matcher matcher = VERSION.matcher(mod.getMetadata().getVersion().getFriendlyString());
                    if (!matcher.matches()) {
                        return false;
                    }
                    try {
                        // For example "1.21.1-1.3.15+build" yields 15 and passes while
                        // "1.21.1-1.3.9" fails; a digit run too long for an int throws and also
                        // counts as unsupported.
                        return Integer.parseInt(matcher.group(1)) >= 15;
                    } catch (NumberFormatException ignored) {
                        return false;
                    }
                })
                .orElse(false);
    }
}
