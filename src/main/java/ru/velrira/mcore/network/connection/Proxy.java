/*
 * Handles one authenticated proxy connection and keeps every live proxy in a static map keyed by
 * name. The constructor evicts an older proxy of the same name. Handling ConnectionAccept
 * registers this proxy, announces every connected server and sends settings built from the "proxy"
 * config section. After that it vets player logins, records the proxy's players in Core and
 * applies redirect actions. On disconnect it drops its players and its own map entry.
 */
package ru.velrira.mcore.network.connection;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentMap;

import ru.velrira.mcore.Core;
import ru.velrira.mcore.api.Player;
import ru.velrira.mcore.api.chat.ChatColor;
import ru.velrira.mcore.api.command.ProxySender;
import ru.velrira.mcore.api.config.Configuration;
import ru.velrira.mcore.network.protocol.channel.ChannelWrapper;
import ru.velrira.mcore.network.protocol.handler.PacketHandler;
import ru.velrira.mcore.network.protocol.packet.handshake.ConnectionAccept;
import ru.velrira.mcore.network.protocol.packet.proxy.AlertPacket;
import ru.velrira.mcore.network.protocol.packet.proxy.PlayerAction;
import ru.velrira.mcore.network.protocol.packet.proxy.PlayerJoin;
import ru.velrira.mcore.network.protocol.packet.proxy.PlayerLeave;
import ru.velrira.mcore.network.protocol.packet.proxy.PlayerLogin;
import ru.velrira.mcore.network.protocol.packet.proxy.PlayersPacket;
import ru.velrira.mcore.network.protocol.packet.proxy.ProxySettings;
import ru.velrira.mcore.network.protocol.packet.proxy.ServerAction;

public class Proxy extends PacketHandler implements ProxySender {
	/**
	 * Live proxies by name. Entries are added on ConnectionAccept and removed on disconnect or
	 * replacement; Server writes to every entry.
	 */
	public static ConcurrentMap<String, Proxy> connections = Maps.newConcurrentMap();
	
	private ChannelWrapper channel;
	private String name;
	
	public Proxy(String name, ChannelWrapper channel)	{
		this.name = name;
		this.channel = channel;
		// On a reconnect under the same name, the older channel is closed and its entry removed;
		// this instance is not added here.
		if(connections.containsKey(name))	{
			Core.getInstance().getLogger().warn("Proxy {0} found. Removing previous...", name);
			connections.get(name).getChannel().close();
			connections.remove(name);
		}
	}
	
	@Override public void handle(ConnectionAccept connectionAccept) {
		// Registration happens only now. Each known server is then announced with action 0, using
		// getAddress, which prefers the address the server reported over its channel address.
		connections.put(name, this);
		Server.getConnections().values().forEach(server -> channel.write(new ServerAction(server.getName(), 0, server.getAddress().getHostString(), server.getAddress().getPort())));
		
		Configuration c = Core.getInstance().getConfig().getSection("proxy");
		// Builds one fallback per key under "hubs.groups". For example, a key "lobby" reads
		// "hubs.groups.lobby.regex" and "hubs.groups.lobby.target".
		ProxySettings.Fallback[] fallbacks = new ArrayList<ProxySettings.Fallback>() {
			{
				for(String hub : c.getSection("hubs.groups").getKeys())
					add(new ProxySettings.Fallback(hub, c.getString("hubs.groups." + hub + ".regex"), c.getString("hubs.groups." + hub + ".target")));
			}
		}.toArray(new ProxySettings.Fallback[0]);
		ProxySettings.Tab tab = new ProxySettings.Tab(c.getString("tab.header"), c.getString("tab.footer"));
		
		// '&' colour codes in each MOTD line are translated before the lines are sent.
		channel.write(new ProxySettings(fallbacks, c.getStringList("motd").stream().map(x -> ChatColor.translateAlternateColorCodes('&', x)).toArray(String[]::new), tab));
	}
	@Override public void handle(PlayerLogin login) {
		// Three independent checks may each disallow the login: a player with this name already
		// online, a name under 3 characters, or characters other than letters, digits, '-' and
		// '_'. The packet is written back to the proxy in every case.
		if(Core.getInstance().getPlayer(login.getPlayer()) != null) login.disallow(ChatColor.RED + "Игрок с вашим ником уже находится на сервере.");
		if(login.getPlayer().length() < 3) login.disallow(ChatColor.RED + "В вашем нике должно быть более 3 букв.");
		if(!login.getPlayer().matches("[A-Za-z0-9-_]*")) login.disallow(ChatColor.RED + "Ваш ник может состоять только из английских букв, цифр и некоторых символов.");
		channel.write(login);
	}
	/**
	 * Players are recorded against this proxy, which lets removePlayers(this) drop them on
	 * disconnect.
	 */
	@Override public void handle(PlayersPacket playersPacket) { Core.getInstance().addPlayers(playersPacket, this); }
	@Override public void handle(PlayerJoin join) { Core.getInstance().addPlayer(join, this);}
	@Override public void handle(PlayerLeave leave) { Core.getInstance().removePlayer(leave.getPlayer()); }
	/**
	 * Only REDIRECT actions are acted on, and the message holds the target server name. An unknown
	 * name gives setServer a null, as a map lookup miss.
	 */
	@Override public void handle(PlayerAction action) {
		if(action.getAction() == PlayerAction.Type.REDIRECT)	{
			Player player = Core.getInstance().getPlayer(action.getPlayer());
			if(player != null)	{
				player.setServer(Server.getConnections().get(action.getMessage()));
				Core.getInstance().getLogger().info("{0} redirected to {1}", player.getName(), action.getMessage());
			}
		}
	}
	
	/**
	 * The two-argument remove deletes the entry only while it still maps to this instance, so a
	 * replacement proxy with the same name stays registered.
	 */
	@Override public void disconnected(ChannelWrapper channel) {
		Core.getInstance().getLogger().info("Proxy {0} disconnected.", name);
		Core.getInstance().removePlayers(this);
		connections.remove(name, this);
	}
	public void alert(String message)	{ getChannel().write(new AlertPacket(message)); }
	
	@Override public String toString() { return MoreObjects.toStringHelper(this).add("channel", channel).add("name", name).toString(); }
	/**
	 * Messages sent to a proxy as a command sender are discarded.
	 */
	@Override public void sendMessage(String message) { }
	public ChannelWrapper getChannel() { return channel; }
	@Override public String getName() { return name; }
	public static ConcurrentMap<String, Proxy> getConnections() { return connections; }
}
