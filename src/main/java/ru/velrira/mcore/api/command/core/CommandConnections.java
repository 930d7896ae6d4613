/*
 * Lists the proxy and server connections held in the static maps of Proxy and Server, and sends
 * the sender two aligned lines. The proxy line also counts the online players attached to each
 * proxy.
 */
package ru.velrira.mcore.api.command.core;

import java.util.stream.Collectors;

import ru.velrira.mcore.Core;
import ru.velrira.mcore.api.chat.ChatColor;
import ru.velrira.mcore.api.command.Command;
import ru.velrira.mcore.api.command.CommandSender;
import ru.velrira.mcore.network.connection.Proxy;
import ru.velrira.mcore.network.connection.Server;

public class CommandConnections extends Command {

    public CommandConnections() {
        super("connections", "mCore.connections", "Отобразить список соединений");
    }


    @Override
    public void execute(CommandSender sender, String label, String[] args) {
        // Each proxy is shown as its name followed by the number of players whose getProxy() is
        // that same object, compared by reference; for example, "lobby (3)". The whole player list
        // is scanned once for every proxy.
        String proxies = String.join(", ",
                Proxy.getConnections().values().stream()
                    .map(x -> x.getName() + " (" + Core.getInstance().getPlayers().stream().filter(p -> p.getProxy() == x).count() + ")")
                    .collect(Collectors.toList()));

        String servers = String.join(", ",
                Server.getConnections().values().stream()
                    .map(Server::getName)
                    .collect(Collectors.toList()));

        // Both labels are padded to 8 characters with %-8s, and the second line's leading spaces
        // match the width of "Подключенные ", so the colons line up. An empty map prints a red
        // "нет" instead of a count and a list.
        sender.sendMessage(ChatColor.GREEN + "Подключенные " + String.format("%1$-8s", "прокси") + ": " +
                (Proxy.getConnections().size() == 0 ? ChatColor.RED + "нет" : ChatColor.YELLOW + "(" + Proxy.getConnections().size() + ") " + proxies)
        );
        sender.sendMessage(ChatColor.GREEN + "             " + String.format("%1$-8s", "сервера") + ": " +
                (Server.getConnections().size() == 0 ? ChatColor.RED + "нет" : ChatColor.YELLOW + "(" + Server.getConnections().size() + ") " + servers)
        );
    }
}
