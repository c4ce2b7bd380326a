// Stand-in for Fabric API's ClientCommandManager: only the members this mod calls, and the host's
// part: the active dispatcher is built from the registration callback the first time a command
// runs, and a command's source writes to the local player's chat.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public final class ClientCommandManager {
    private static CommandDispatcher<FabricClientCommandSource> activeDispatcher;

    private ClientCommandManager() {
    }

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs a client command (without the slash) as the local player; an error goes to chat (the host's part). */
    public static int execute(String command) {
        if (activeDispatcher == null) {
            activeDispatcher = new CommandDispatcher<>();
            ClientCommandRegistrationCallback.EVENT.invoker().register(activeDispatcher, new net.minecraft.class_7157() {
            });
        }
        FabricClientCommandSource source = new FabricClientCommandSource() {
            @Override
            public void sendFeedback(class_2561 message) {
                class_310.method_1551().field_1724.method_7353(message, false);
            }

            @Override
            public void sendError(class_2561 message) {
                class_310.method_1551().field_1724.method_7353(class_2561.method_43470(message.getString()).method_54663(0xFF5555), false);
            }
        };
        try {
            return activeDispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendError(class_2561.method_43470(e.getMessage()));
            return 0;
        }
    }
}
