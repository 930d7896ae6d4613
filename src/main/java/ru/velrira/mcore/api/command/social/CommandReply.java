/*
 * Sends a private reply to the player named in the sender's "replyTo" metadata. It rejects
 * non-players, senders with no stored partner, and partners who are offline. It then logs the
 * message, delivers it to both sides, and points each player's replyTo at the other, so either one
 * can keep replying.
 */
package ru.velrira.mcore.api.command.social;

import com.google.common.base.Joiner;

import ru.velrira.mcore.Core;
import ru.velrira.mcore.api.Player;
import ru.velrira.mcore.api.chat.ChatColor;
import ru.velrira.mcore.api.command.Command;
import ru.velrira.mcore.api.command.CommandSender;

public class CommandReply extends Command {

    public CommandReply() {
        super("reply", "mCore.reply", "Ответить на сообщение другого игрока", "r");
    }



    @Override
    public void execute(CommandSender sender, String label, String[] args) {
        if(!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Команда доступна только игрокам.");
            return;
        }

        Player player = (Player) sender;

        if(!player.hasMetadata("replyTo")) {
            sender.sendMessage(ChatColor.RED + "Вы ни с кем не общались.");
            return;
        }

        // The metadata holds a player name, which is looked up among online players. The lookup
        // gives null once that player has left.
        Player target = Core.getInstance().getPlayer(player.getMetadata(String.class, "replyTo"));

        if(target == null) {
            sender.sendMessage(ChatColor.RED + "Целевой игрок не в сети.");
            return;
        }

        // Arguments are joined with single spaces. With no arguments the message is an empty
        // string and is still sent.
        String message = Joiner.on(" ").join(args);

        Core.getInstance().getLogger().info("[" + sender.getName() + " » " + target.getName() + "]: " + message);

        target.sendMessage("[" + sender.getName() + " » Я]: " + message);
        target.setMetadata("replyTo", sender.getName());

        player.sendMessage("[Я » " + target.getName() + "]: " + message);
        player.setMetadata("replyTo", target.getName());
    }
}
