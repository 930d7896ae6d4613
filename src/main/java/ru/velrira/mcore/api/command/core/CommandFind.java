/*
 * Handles "find <player>" for the console or a player. It looks the name up in Core's player
 * registry and replies with the player's server and proxy names, or with a usage line or an
 * offline line.
 */
package ru.velrira.mcore.api.command.core;

import ru.velrira.mcore.Core;
import ru.velrira.mcore.api.Player;
import ru.velrira.mcore.api.chat.ChatColor;
import ru.velrira.mcore.api.command.Command;
import ru.velrira.mcore.api.command.CommandSender;

public class CommandFind extends Command {

    public CommandFind() {
        super("find", "mCore.find", "Найти игрока");
    }


    @Override
    public void execute(CommandSender sender, String label, String[] args) {
        if(args.length == 0) {
            // label is the word the sender actually typed, so an alias shows up in the usage text.
            sender.sendMessage(ChatColor.YELLOW + "/" + label + " <игрок>");
            return;
        }

        // Only the first argument is used; any further words are ignored.
        Player target = Core.getInstance().getPlayer(args[0]);

        if(target == null) {
            sender.sendMessage(ChatColor.RED + "Целевой игрок не в сети.");
            return;
        }

        // A player who has only logged in through the proxy has no server yet.
        sender.sendMessage(ChatColor.GREEN + "Игрок " + target.getName() + ": сервер " +
                (target.getServer() == null ? "нет" : target.getServer().getName()) + ", прокси " + target.getProxy().getName());
    }
}
