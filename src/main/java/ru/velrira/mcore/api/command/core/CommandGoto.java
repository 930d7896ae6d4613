/*
 * Player-only command "goto <target>" that moves the sender by delegating to CommandSend.send, so
 * the target check and the confirmation line match those of send.
 */
package ru.velrira.mcore.api.command.core;

import ru.velrira.mcore.api.Player;
import ru.velrira.mcore.api.chat.ChatColor;
import ru.velrira.mcore.api.command.Command;
import ru.velrira.mcore.api.command.CommandSender;

public class CommandGoto extends Command {

    public CommandGoto() {
        super("goto", "mCore.goto", "Перейти на сервер или в группу");
    }


    @Override
    public void execute(CommandSender sender, String label, String[] args) {
        if(!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Команда доступна только игрокам.");
            return;
        }

        if(args.length == 0) {
            sender.sendMessage(ChatColor.YELLOW + "/" + label + " <сервер|группа>");
            return;
        }

        // The sender is both the one moved and the one told, so the confirmation names the player
        // themself.
        CommandSend.send(sender, (Player) sender, args[0]);
    }
}
