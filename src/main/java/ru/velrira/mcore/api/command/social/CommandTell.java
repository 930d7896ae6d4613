/*
 * Private message command, also reachable as "msg", for players only. It records the target as the
 * sender's reply partner, then runs a CommandReply it owns on the remaining words, so message
 * formatting and delivery live in one place.
 */
package ru.velrira.mcore.api.command.social;

import java.util.Arrays;

import ru.velrira.mcore.Core;
import ru.velrira.mcore.api.Player;
import ru.velrira.mcore.api.chat.ChatColor;
import ru.velrira.mcore.api.command.Command;
import ru.velrira.mcore.api.command.CommandSender;

public class CommandTell extends Command {

    /**
     * One CommandReply per tell command, used here only as a helper for sending.
     */
    private final CommandReply reply = new CommandReply();

    public CommandTell() {
        super("tell", "mCore.tell", "Отправить личное сообщение игроку", "msg");
    }


    /**
     * Makes the target the sender's partner, then sends the message as reply does.
     */
    @Override
    public void execute(CommandSender sender, String label, String[] args) {
        if(!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Команда доступна только игрокам.");
            return;
        }

        if(args.length < 2) {
            sender.sendMessage(ChatColor.YELLOW + "/" + label + " <игрок> <сообщение>");
            return;
        }

        // The online check comes before the partner is stored, so a failed tell leaves any earlier
        // partner in place.
        if(Core.getInstance().getPlayer(args[0]) == null) {
            sender.sendMessage(ChatColor.RED + "Целевой игрок не в сети.");
            return;
        }

        ((Player) sender).setMetadata("replyTo", args[0]);
        // The name is stored as typed under "replyTo". The remaining words are passed on, e.g.
        // ["Alex","hi","there"] becomes ["hi","there"].
        reply.execute(sender, label, Arrays.copyOfRange(args, 1, args.length));
    }
}
