/*
 * Player-only command that returns the sender to a hub. It reads proxy.hubs.groups from the core
 * config, picks the group whose regex fits the sender's current server name, and redirects to that
 * group's target.
 */
package ru.velrira.mcore.api.command.core;

import ru.velrira.mcore.Core;
import ru.velrira.mcore.api.Player;
import ru.velrira.mcore.api.chat.ChatColor;
import ru.velrira.mcore.api.command.Command;
import ru.velrira.mcore.api.command.CommandSender;
import ru.velrira.mcore.api.config.Configuration;

public class CommandHub extends Command {

    public CommandHub() {
        super("hub", "mCore.hub", "Вернуться в лобби");
    }


    @Override
    public void execute(CommandSender sender, String label, String[] args) {
        if(!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Команда доступна только игрокам.");
            return;
        }

        Player player = (Player) sender;
        // The section is read on every call, so a config reload takes effect at once. A missing
        // section is empty and yields no group.
        Configuration groups = Core.getInstance().getConfig().getSection("proxy.hubs.groups");

        // The first group whose regex fits the whole name of the player's server gives the target.
        String group = player.getServer() == null ? null : groups.getKeys().stream()
                .filter(x -> player.getServer().getName().matches(groups.getString(x + ".regex")))
                .findFirst().orElse(null);

        // Also reached when the player has no server yet.
        if(group == null) {
            sender.sendMessage(ChatColor.RED + "Для вашего сервера не задано лобби.");
            return;
        }

        player.redirectToGroupOrServer(groups.getString(group + ".target"));
    }
}
