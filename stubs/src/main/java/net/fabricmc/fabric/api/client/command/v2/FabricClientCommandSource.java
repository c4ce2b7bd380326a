// Stand-in for Fabric API's FabricClientCommandSource (who runs a client command): only the members
// this mod calls.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2172;
import net.minecraft.class_2561;

public interface FabricClientCommandSource extends class_2172 {
    /** Shows a message in chat. */
    void sendFeedback(class_2561 message);

    /** Shows an error in chat. */
    void sendError(class_2561 message);
}
