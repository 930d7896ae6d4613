/*
 * Holds one connection's two-way mapping between numeric packet ids and packet classes. It builds
 * incoming packets from their id and looks up the id for an outgoing packet's class.
 * setSubProtocol replaces the whole table at once: it clears both maps and registers the set for
 * the chosen mode, so the same id can mean a different class in each mode. Registering an incoming
 * class checks it at once by building an instance through its no-argument constructor.
 */
package ru.velrira.mcore.network.protocol;

import com.google.common.collect.Maps;

import java.lang.reflect.Constructor;
import java.util.Map;

import ru.velrira.mcore.network.protocol.packet.handshake.ConnectionAccept;
import ru.velrira.mcore.network.protocol.packet.handshake.Handshake;
import ru.velrira.mcore.network.protocol.packet.proxy.AlertPacket;
import ru.velrira.mcore.network.protocol.packet.proxy.OnlineUpdate;
import ru.velrira.mcore.network.protocol.packet.proxy.PlayerAction;
import ru.velrira.mcore.network.protocol.packet.proxy.PlayerJoin;
import ru.velrira.mcore.network.protocol.packet.proxy.PlayerLeave;
import ru.velrira.mcore.network.protocol.packet.proxy.PlayerLogin;
import ru.velrira.mcore.network.protocol.packet.proxy.PlayersPacket;
import ru.velrira.mcore.network.protocol.packet.proxy.ProxySettings;
import ru.velrira.mcore.network.protocol.packet.proxy.ServerAction;
import ru.velrira.mcore.network.protocol.packet.server.ArenaStatus;
import ru.velrira.mcore.network.protocol.packet.server.CommandAction;
import ru.velrira.mcore.network.protocol.packet.server.CommandDispatch;
import ru.velrira.mcore.network.protocol.packet.server.MapsPacket;
import ru.velrira.mcore.network.protocol.packet.server.ServerPacket;

public class PacketProtocol
{

    private Map<Integer, Class<? extends Packet>> incoming = Maps.newConcurrentMap();
    private Map<Class<? extends Packet>, Integer> outgoing = Maps.newConcurrentMap();
    /**
     * Starts as UNKNOWN, which has no table, so both maps stay empty until a sub-protocol is set.
     */
    private ProtocolMode mode = ProtocolMode.UNKNOWN;

    public void clearPackets() {
        incoming.clear();
        outgoing.clear();
    }

    public void setSubProtocol(final ProtocolMode mode) {
        // Choosing the current mode again returns early and leaves the existing maps as they are.
        if (mode == this.mode) {
            return;
        }

        clearPackets();

        this.mode = mode;

        // Ids depend on the mode: PlayerAction is 7 under BUKKIT but 4 under BUNGEE. BUNGEE leaves
        // 2, 3 and 10 unassigned, so createIncomingPacket(2) then throws. UNKNOWN matches no case
        // and leaves both maps empty.
        switch (mode) {
            case BUKKIT:
                register(0, ConnectionAccept.class);
                register(1, ServerPacket.class);
                register(2, ArenaStatus.class);
                register(3, MapsPacket.class);
                register(4, CommandAction.class);
                register(5, CommandDispatch.class);
                register(6, PlayersPacket.class);
                register(7, PlayerAction.class);
                register(8, AlertPacket.class);
                break;
            case BUNGEE:
                register(0, ConnectionAccept.class);
                register(1, AlertPacket.class);
                register(4, PlayerAction.class);
                register(5, PlayerJoin.class);
                register(6, PlayerLeave.class);
                register(7, OnlineUpdate.class);
                register(8, ServerAction.class);
                register(9, PlayerLogin.class);
                register(11, ProxySettings.class);
                register(12, PlayersPacket.class);
                break;
            case HANDSHAKE:
                register(0, ConnectionAccept.class);
                register(1, Handshake.class);
                break;
        }
    }

    public final void register(final int id, final Class<? extends Packet> packet)
    {
        // Incoming is registered first, so if instantiation fails the exception is thrown before
        // the outgoing entry is added.
        registerIncoming(id, packet);
        registerOutgoing(id, packet);
    }

    public final void registerIncoming(final int id, final Class<? extends Packet> packet)
    {
        incoming.put(id, packet);
        try {
            createIncomingPacket(id);
        } catch (final Exception ex) {
            // Removes the entry again so a class that fails is not left registered; the new
            // exception carries the message and cause of the one thrown by createIncomingPacket.
            incoming.remove(id);
            throw new IllegalStateException(ex.getMessage(), ex.getCause());
        }
    }

    public final void registerOutgoing(final int id, final Class<? extends Packet> packet)
    {
        outgoing.put(packet, id);
    }

    public final int getOutgoingId(final Class<? extends Packet> packet) {
        // Throws rather than returning a default, so writing a packet that is not in the current
        // mode's table fails loudly.
        if (!outgoing.containsKey(packet) || outgoing.get(packet) == null)
            throw new IllegalArgumentException("Unregistered outgoing packet class: " + packet.getName());
        return outgoing.get(packet);
    }

    public final Packet createIncomingPacket(final int id) {
        // Negative and unknown ids are rejected before any reflection is tried.
        if (id < 0 || !incoming.containsKey(id) || incoming.get(id) == null)
            throw new IllegalArgumentException("Invalid packet id: " + id);

        Class<? extends Packet> packet = incoming.get(id);
        try {
            Constructor<? extends Packet> constructor = packet.getDeclaredConstructor();
            // Lets private or package-private constructors be used to create the packet.
            if (!constructor.isAccessible()) constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("Packet \"" + id + ", " + packet.getName() + "\" does not have a no-params constructor for instantiation.");
        } catch (Exception e) {
            throw new IllegalStateException("Failed to instantiate packet \"" + id + ", " + packet.getName() + "\".", e);
        }
    }
}
