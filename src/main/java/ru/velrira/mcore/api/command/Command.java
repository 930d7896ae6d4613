/*
 * Keeps one static registry that maps each command name and alias to its Command, and dispatches
 * input lines through it. registerCommands() installs the built-in commands during Core.start().
 * Registration and removal are logged through Core.getInstance() and announced to connected
 * servers as CommandAction packets, with action 0 on register and 1 on removal. Subclasses supply
 * execute() and can clear registerAsNative to keep a command's registration from being sent to
 * servers.
 */
package ru.velrira.mcore.api.command;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterators;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ru.velrira.mcore.Core;
import ru.velrira.mcore.api.Player;
import ru.velrira.mcore.api.command.core.CommandConnections;
import ru.velrira.mcore.api.command.core.CommandCore;
import ru.velrira.mcore.api.command.core.CommandFind;
import ru.velrira.mcore.api.command.core.CommandGoto;
import ru.velrira.mcore.api.command.core.CommandHub;
import ru.velrira.mcore.api.command.core.CommandSend;
import ru.velrira.mcore.api.command.core.CommandShutdown;
import ru.velrira.mcore.api.command.social.CommandAlert;
import ru.velrira.mcore.api.command.social.CommandReply;
import ru.velrira.mcore.api.command.social.CommandTell;
import ru.velrira.mcore.network.connection.Server;
import ru.velrira.mcore.network.protocol.packet.server.CommandAction;

public abstract class Command {

    /**
     * Shared by all instances and not synchronized; a command's name and each of its aliases point
     * to the same object.
     */
    private static Map<String, Command> commandMap = new HashMap<>();
    /**
     * When true, registering this command sends the registry to every connected server.
     */
    protected boolean registerAsNative = true;
    private String name;
    private String permission;
    private String description;
    private String[] aliases;

    /**
     * Uses an empty alias array, so alias loops and Arrays.asList never see null.
     */
    public Command(String name, String permission, String description) {
        this.name = name;
        this.permission = permission;
        this.description = description;
        this.aliases = new String[0];
    }

    public Command(String name, String permission, String description, String... aliases) {
        this.name = name;
        this.permission = permission;
        this.description = description;
        this.aliases = aliases;
    }

    /**
     * Only the primary name is checked for duplicates; an alias equal to an existing key replaces
     * that entry. For a native command, each server receives one CommandAction per map key for
     * every registered command, so a command with two aliases is sent three times.
     */
    public static void registerCommand(Command command) {
        Preconditions.checkArgument(! commandMap.containsKey(command.getName()), "Command already registered.");

        commandMap.put(command.getName(), command);

        for (String alias : command.getAliases()) {
            commandMap.put(alias, command);
        }

        if (command.registerAsNative) {
            Server.getConnections().values().forEach(server -> getCommandMap().values().forEach(cmd -> server.getChannel().write(new CommandAction(cmd.getName(), cmd.getPermission(), Arrays.asList(cmd.getAliases()), 0))));
        }

        Core.getInstance().getLogger().info("Command §e{0}§f registered", command.getName());
    }

    public static void registerCommands() {
        registerCommand(new CommandHub());
        registerCommand(new CommandGoto());
        registerCommand(new CommandAlert());
        registerCommand(new CommandConnections());
        registerCommand(new CommandSend());
        registerCommand(new CommandFind());
        registerCommand(new CommandCore());
        registerCommand(new CommandTell());
        registerCommand(new CommandReply());
        registerCommand(new CommandShutdown());
    }

    public static void unregisterCommand(Command command) {
        commandMap.remove(command.getName());

        for (String alias : command.getAliases()) {
            commandMap.remove(alias);
        }

        // Announces the removed command to every server with action 1.
        Server.getConnections().values().forEach(server -> {
            server.getChannel().write(new CommandAction(command.getName(), command.getPermission(), Arrays.asList(command.getAliases()), 1));
        });

        Core.getInstance().getLogger().info("Command §e{0}§f unregistered", command.getName());
    }

    /**
     * Splits on single spaces: the first token is the alias and the rest become args, so "tell Bob
     * hi" gives alias tell with args [Bob, hi], while a double space yields an empty argument. An
     * empty line gives one empty token, which is looked up like any other alias.
     */
    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        Iterator<String> iterator = Splitter.on(" ").split(commandLine).iterator();
        return iterator.hasNext() && dispatchCommand(sender, iterator.next(), Iterators.toArray(iterator, String.class));
    }

    /**
     * The alias is lowercased for lookup, but execute receives it as typed. Returns false only
     * when no command matches, and only Player senders are logged.
     */
    public static boolean dispatchCommand(CommandSender sender, String alias, String[] args) {
        Command command = commandMap.get(alias.toLowerCase());

        if (command == null) {
            return false;
        }

        if (sender instanceof Player) {
            Core.getInstance().getLogger().info("{0} issued the command: /{1} {2}", sender.getName(), alias, Joiner.on(" ").join(args));
        }

        command.execute(sender, alias, args);
        return true;
    }

    public static Map<String, Command> getCommandMap() {
        return commandMap;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Gets the alias as the sender typed it and the arguments after it.
     */
    public abstract void execute(CommandSender sender, String alias, String[] args);

    public boolean isRegisterAsNative() {
        return registerAsNative;
    }

    public String getName() {
        return name;
    }

    public String getPermission() {
        return permission;
    }

    public String[] getAliases() {
        return aliases;
    }
}
