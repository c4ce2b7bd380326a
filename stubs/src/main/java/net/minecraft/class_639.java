// Stand-in for Minecraft's class_639 (a server address, host and port): only the members this mod
// calls.
package net.minecraft;

public record class_639(String host, int port) {
    /** Reads "host" or "host:port"; the port defaults to 25565. */
    public static class_639 method_2950(String address) {
        int colon = address.lastIndexOf(':');
        if (colon < 0) return new class_639(address, 25565);
        return new class_639(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
    }
}
