/*
 * Registers the "ips" command under permission mCore.ips; running it only sends the sender a fixed
 * red message and ignores the label and arguments.
 */
package ru.velrira.mcore.api.command.bans;

import ru.velrira.mcore.api.chat.ChatColor;
import ru.velrira.mcore.api.command.Command;
import ru.velrira.mcore.api.command.CommandSender;

public class CommandIps extends Command {

    public CommandIps() {
        super("ips", "mCore.ips", "Показать историю IP адресов игрока.");
    }



    @Override
    public void execute(CommandSender sender, String label, String[] args) {
        sender.sendMessage(ChatColor.RED + "In development");
    }
}
