/*
 * Runs the "core" admin command: with no arguments it prints usage, otherwise it sends the first
 * argument to info or reload. The info subcommand reports online count, uptime and JVM heap
 * figures. The reload subcommand reloads the core config and reports success or the IOException
 * message.
 */
package ru.velrira.mcore.api.command.core;

import java.io.IOException;
import java.text.NumberFormat;

import ru.velrira.mcore.Core;
import ru.velrira.mcore.api.chat.ChatColor;
import ru.velrira.mcore.api.command.Command;
import ru.velrira.mcore.api.command.CommandSender;
import ru.velrira.mcore.utils.TimeUtils;

public class CommandCore extends Command {

    public CommandCore() {
        super("core", "mCore.core", "Основные команды ядра");
    }


    @Override
    public void execute(CommandSender sender, String label, String[] args) {
        if(args.length == 0) {
            sender.sendMessage(ChatColor.YELLOW + "/" + label + " info - Показать основную информацию");
            sender.sendMessage(ChatColor.YELLOW + "/" + label + " reload - Перезагрузить конфиг.");
            return;
        }

        // Lowercasing makes subcommand names case-insensitive. The earlier return for zero
        // arguments guarantees that args[0] exists.
        switch (args[0].toLowerCase()) {
            case "info": {
                info(sender, label, args);
            } break;
            case "reload": {
                reload(sender, label, args);
            } break;
            default: {
                sender.sendMessage(ChatColor.RED + "Неверная подкоманда.");
            }
        }
    }


    public void info(CommandSender sender, String label, String[] args) {
        Runtime runtime = Runtime.getRuntime();
        long free = runtime.freeMemory();
        long total = runtime.totalMemory();
        long max = runtime.maxMemory();
        NumberFormat format = NumberFormat.getInstance();

        sender.sendMessage(ChatColor.GREEN + "Онлайн: " + Core.getInstance().getOnline());
        // Uptime is the milliseconds elapsed since the core's recorded start time, formatted by
        // TimeUtils.
        sender.sendMessage(ChatColor.GREEN + "Uptime: " + TimeUtils.toStringTimeLeft(System.currentTimeMillis() - Core.getInstance().getStartTime()));
        // Byte counts are divided by 1024 twice with integer division, so they round down to whole
        // megabytes; for example, 1,572,863 bytes shows as 1 mb. NumberFormat groups digits by the
        // default locale.
        sender.sendMessage(ChatColor.GREEN + "Memory " + String.format("%1$-12s", "allocated") + ": " + format.format(total / 1024 / 1024) + " mb");
        sender.sendMessage(ChatColor.GREEN + "       " + String.format("%1$-12s", "used") + ": " + format.format((total  - free) / 1024 / 1024) + " mb");
        sender.sendMessage(ChatColor.GREEN + "       " + String.format("%1$-12s", "free") + ": " + format.format(free / 1024 / 1024) + " mb");
        // "total free" adds the heap the JVM may still allocate (max - total) to the free space in
        // the allocated heap. For example, max 4096 mb, total 1024 mb and free 256 mb give 256 +
        // 3072 = 3328 mb.
        sender.sendMessage(ChatColor.GREEN + "       " + String.format("%1$-12s", "total free") + ": " + format.format((free + (max - total)) / 1024 / 1024) + " mb");
    }

    /**
     * The success lines are sent only if reload() returns normally. An IOException is reported to
     * the sender, but any other exception propagates to the caller.
     */
    public void reload(CommandSender sender, String label, String[] args) {
        try {
            Core.getInstance().reload();
            sender.sendMessage(ChatColor.GREEN + "Конфиг успешно перезагружен.");
            sender.sendMessage(ChatColor.GRAY + "# обратите внимание");
            sender.sendMessage(ChatColor.GRAY + "# многие параметры требуют перезагрузки кора");
        } catch (IOException e) {
            sender.sendMessage(ChatColor.RED + "При перезагрузке конфига возникла ошибка:");
            sender.sendMessage(ChatColor.RED + e.getMessage());
        }
    }
}
