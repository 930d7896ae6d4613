/*
 * Joins the command's arguments into one line, turns '&' codes into '§' codes, and hands the text
 * to every connected proxy's alert, so it reaches players on all proxies.
 */
package ru.velrira.mcore.api.command.social;

import com.google.common.base.Joiner;

import ru.velrira.mcore.api.chat.ChatColor;
import ru.velrira.mcore.api.command.Command;
import ru.velrira.mcore.api.command.CommandSender;
import ru.velrira.mcore.network.connection.Proxy;

public class CommandAlert extends Command {

    public CommandAlert() {
        super("alert", "mCore.alert", "Отправить объявление всем игрокам");
    }


    @Override
    public void execute(CommandSender sender, String label, String[] args) {
        if(args.length == 0) {
            sender.sendMessage(ChatColor.YELLOW + "/" + label + " <сообщение>");
            return;
        }

        // Arguments are rejoined with single spaces, e.g. "&aHello" and "all" give "§aHello all".
        String message = ChatColor.translateAlternateColorCodes('&', Joiner.on(" ").join(args));

        // Iterates the live proxy connections at call time, so a proxy that connects later does
        // not get this alert.
        Proxy.getConnections().values().forEach(x -> x.alert(message));
    }
}
