// Stand-in for Minecraft's class_412 (the screen shown while connecting to a server): only the members
// this mod calls. The stand-in connects nowhere; it shows the screen with the address.
package net.minecraft;

public class class_412 extends class_437 {
    private final class_639 address;
    private final class_642 server;

    private class_412(class_639 address, class_642 server) {
        super(class_2561.method_43471("connect.connecting"));
        this.address = address;
        this.server = server;
    }

    /** Starts connecting to the server: shows the connecting screen. */
    public static void method_36877(class_437 parent, class_310 client, class_639 address, class_642 server, boolean quickPlay, Object cookies) {
        client.method_1507(new class_412(address, server));
    }

    public class_639 address() {
        return address;
    }

    public class_642 server() {
        return server;
    }
}
