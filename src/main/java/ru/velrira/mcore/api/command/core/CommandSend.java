/*
 * Handles "send <player> <target>" for the console or players. The static send, shared with goto,
 * checks the target against live server connections and the configured hub group keys. It then
 * asks the Player to redirect and confirms to the sender.
 */
package ru.velrira.mcore.api.command.core;

import ru.velrira.mcore.Core;
import ru.velrira.mcore.api.Player;
import ru.velrira.mcore.api.chat.ChatColor;
import ru.velrira.mcore.api.command.Command;
import ru.velrira.mcore.api.command.CommandSender;
import ru.velrira.mcore.network.connection.Server;

public class CommandSend extends Command {

    public CommandSend() {
        super("send", "mCore.send", "Отправить игрока на сервер или в группу");
    }


    @Override
    public void execute(CommandSender sender, String label, String[] args) {
        if(args.length < 2) {
            sender.sendMessage(ChatColor.YELLOW + "/" + label + " <игрок> <сервер|группа>");
            return;
        }

        Player target = Core.getInstance().getPlayer(args[0]);

        if(target == null) {
            sender.sendMessage(ChatColor.RED + "Целевой игрок не в сети.");
            return;
        }

        send(sender, target, args[1]);
    }

    /**
     * Only a connected server or a proxy.hubs.groups key moves the player; anything else gets a
     * red line.
     */
    public static void send(CommandSender sender, Player player, String target) {
        // A server must be an exact key of Server.getConnections(), e.g. "BW-1". A group must be a
        // child key of proxy.hubs.groups, e.g. "lobby".
        if(!Server.getConnections().containsKey(target) && !Core.getInstance().getConfig().contains("proxy.hubs.groups." + target)) {
            sender.sendMessage(ChatColor.RED + "Сервер или группа " + target + " не найдены.");
            return;
        }

        // The name is passed through unchanged, so turning a group into a concrete server is left
        // to redirectToGroupOrServer.
        player.redirectToGroupOrServer(target);
        // The confirmation repeats the target as typed, e.g. "lobby" rather than the server
        // finally chosen.
        sender.sendMessage(ChatColor.GREEN + "Игрок " + player.getName() + " отправлен на " + target + ".");
    }
}
