/*
 * Registers "shutdown" with the aliases "stop" and "end", and sets registerAsNative to false. When
 * run, it calls the core's shutdown with a fixed reason and ignores all arguments.
 */
package ru.velrira.mcore.api.command.core;

import ru.velrira.mcore.Core;
import ru.velrira.mcore.api.command.Command;
import ru.velrira.mcore.api.command.CommandSender;

public class CommandShutdown extends Command {

    public CommandShutdown() {
        super("shutdown", "mCore.shutdown", "Выключение сервера", "stop", "end");
        registerAsNative = false;
    }


    @Override
    public void execute(CommandSender sender, String label, String[] args) {
        Core.getInstance().shutdown("Shutdown by the command");
    }
}
