/*
 * Represents one online player: its name, current IP, the proxy connection it came through and the
 * server it is on. Morphia stores only the name (as id) and the ips list in the players
 * collection. Every action (message, command, kick, redirect) is written to the player's proxy
 * channel as a PlayerAction packet tagged with its type. Group redirects read regex patterns from
 * the proxy.hubs.groups section of the core configuration and pick the matching server with the
 * fewest players.
 */
package ru.velrira.mcore.api;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.beans.ConstructorProperties;
import java.util.Comparator;
import java.util.List;

import org.mongodb.morphia.annotations.Entity;
import org.mongodb.morphia.annotations.Id;
import org.mongodb.morphia.annotations.Transient;

import ru.velrira.mcore.Core;
import ru.velrira.mcore.api.chat.ChatColor;
import ru.velrira.mcore.api.command.CommandSender;
import ru.velrira.mcore.api.metadata.Metadatable;
import ru.velrira.mcore.network.connection.Proxy;
import ru.velrira.mcore.network.connection.Server;
import ru.velrira.mcore.network.protocol.packet.proxy.PlayerAction;

@Entity("players")
public class Player extends Metadatable implements CommandSender {

    @Id
    private String name;
    @Transient
    private String ip;
    @Transient
    private Proxy proxy;
    @Transient
    private Server server;

    /**
     * Persisted address list; it starts empty for players built with the three-argument
     * constructor.
     */
    private List<String> ips = Lists.newArrayList();

    public Player(String name, String ip, Proxy proxy) {
        this.name = name;
        this.ip = ip;
        this.proxy = proxy;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        // Needs a non-null proxy, since every action goes out through proxy.getChannel().
        proxy.getChannel().write(new PlayerAction(name, message, PlayerAction.Type.MESSAGE));
    }

    public void dispatchCommand(String cmd) {
        proxy.getChannel().write(new PlayerAction(name, cmd, PlayerAction.Type.COMMAND));
    }

    public void kick(String reason) {
        proxy.getChannel().write(new PlayerAction(name, reason, PlayerAction.Type.KICK));
    }

    public void redirect(String server) {
        proxy.getChannel().write(new PlayerAction(name, server, PlayerAction.Type.REDIRECT));
    }

    public void redirect(Server server) {
        redirect(server.getName());
    }

    /**
     * A missing group sends the player a red "group not found" message. Otherwise the group's
     * regex must match a whole server name (String.matches), and the match with the fewest players
     * wins: hub-1 with 10 players and hub-2 with 3 gives hub-2. If no server matches, nothing is
     * sent.
     */
    public void redirectToGroup(String group) {
        if (! Core.getInstance().getConfig().contains("proxy.hubs.groups." +group)) {
            sendMessage(ChatColor.RED + "Группа " + group + " не найдена.");
            return;
        }

        String regex =  Core.getInstance().getConfig().getString("proxy.hubs.groups." + group + ".regex");
        Server s = Server.getConnections().values().stream().filter(x -> x.getName().matches(regex))
                .sorted(Comparator.comparing(x -> x.getPlayers().size()))
                .findFirst().orElse(null);

        if (s != null) {
            redirect(s.getName());
        }
    }

    /**
     * Group names are checked first, so a group and a server sharing a name resolve to the group;
     * input matching neither is ignored without a message.
     */
    public void redirectToGroupOrServer(String input) {
        if (Core.getInstance().getConfig().contains("proxy.hubs.groups." + input)) {
            redirectToGroup(input);
        }
        else if (Server.getConnections().containsKey(input)) {
            redirect(input);
        }
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("ip", ip)
                .add("proxy", proxy)
                .add("server", server)
                .toString();
    }

    /**
     * Sets every field and keeps the given ips list itself rather than a copy.
     */
    @ConstructorProperties({"name", "ip", "proxy", "server", "ips"})
    public Player(String name, String ip, Proxy proxy, Server server, List<String> ips) {
        this.name = name;
        this.ip = ip;
        this.proxy = proxy;
        this.server = server;
        this.ips = ips;
    }

    public String getIp() {
        return ip;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public void setServer(Server server) {
        this.server = server;
    }

    public Server getServer() {
        return server;
    }
}
