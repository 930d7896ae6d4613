/*
 * Sends a snapshot of game modes, each with server and online counts and its maps, plus the lobby
 * servers and their online counts. write sends the mode count, then for each mode its type
 * ordinal, two counts and a count-prefixed map list, and finally a count-prefixed lobby list. read
 * takes the same sequence and rebuilds the keyed maps. Inside this class, Map means the nested
 * class, not java.util.Map.
 */
package ru.velrira.mcore.network.protocol.packet.server;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import ru.velrira.mcore.io.NetInput;
import ru.velrira.mcore.io.NetOutput;
import ru.velrira.mcore.network.protocol.Packet;
import ru.velrira.mcore.network.protocol.handler.AbstractPacketHandler;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class MapsPacket extends Packet {
    public HashMap<ArenaStatus.Type, Mode> modes = Maps.newHashMap();
    public ArrayList<Lobby> lobbies = Lists.newArrayList();

    public void write(NetOutput out) throws IOException {
        out.writeInt(this.modes.size());

        // Only the values are sent, and each Mode's key comes back from its own type. HashMap
        // gives no fixed order, so modes are sent in any order, and read does not depend on it.
        for (Mode mode : this.modes.values()) {
            out.writeInt(mode.mode.ordinal());
            out.writeInt(mode.servers);
            out.writeInt(mode.online);
            out.writeInt(mode.maps.size());

            for (Map map : mode.maps.values()) {
                out.writeString(map.server);
                out.writeString(map.map);
                out.writeInt(map.cur);
                out.writeInt(map.max);
                out.writeInt(map.servers);
            }
        }

        out.writeInt(this.lobbies.size());

        for (Lobby lobby : this.lobbies) {
            out.writeString(lobby.server);
            out.writeInt(lobby.online);
        }

    }

    public void read(NetInput in) throws IOException {
        int modesSize = in.readInt();

        for (int i = 0; i < modesSize; ++i) {
            // Java evaluates constructor arguments left to right, so this reads type, servers and
            // online in the order write sent them.
            Mode mode = new Mode(readType(in), in.readInt(), in.readInt(), Maps.newHashMap());
            int sizeMaps = in.readInt();

            for (int x = 0; x < sizeMaps; ++x) {
                Map map = new Map(in.readString(), in.readString(), in.readInt(), in.readInt(), in.readInt());
                // Each map is keyed again by its map name, so two entries with the same name leave
                // only the last one read.
                mode.maps.put(map.map, map);
            }

            // Keyed by the decoded type, so a repeated type replaces the earlier Mode.
            this.modes.put(mode.getMode(), mode);
        }

        int lobbiesSize = in.readInt();

        for (int i = 0; i < lobbiesSize; ++i) {
            this.lobbies.add(new Lobby(in.readString(), in.readInt()));
        }

    }

    /**
     * Checks the ordinal the same way ArenaStatus does and throws IOException for anything outside
     * 0 to 2, the three Type constants.
     */
    private static ArenaStatus.Type readType(NetInput in) throws IOException {
        int ordinal = in.readInt();
        ArenaStatus.Type[] values = ArenaStatus.Type.values();
        if (ordinal < 0 || ordinal >= values.length) {
            throw new IOException("Invalid ordinal: " + ordinal);
        }
        return values[ordinal];
    }

    public void handle(AbstractPacketHandler handler) {
        handler.handle(this);
    }

    @Getter
    @Setter
    @AllArgsConstructor
    @ToString
    public static class Lobby {
        public String server;
        public int online;

        public Lobby() {
        }
    }

    @Getter
    @Setter
    @AllArgsConstructor
    @ToString
    public static class Map {
        public String server;
        public String map;
        public int cur;
        public int max;
        public int servers;

        public Map() {
        }
    }

    @Getter
    @Setter
    @AllArgsConstructor
    @ToString
    public static class Mode {
        public ArenaStatus.Type mode;
        public int servers;
        public int online;
        public HashMap<String, Map> maps = Maps.newHashMap();

        public Mode() {
        }
    }
}
