/*
 * Carries one arena's map name, state, game type and player cap, sent as a string and then three
 * ints, with both enums sent as ordinals. read must take fields in the same order write sends
 * them, and handle passes the decoded packet to the matching handler overload.
 */
package ru.velrira.mcore.network.protocol.packet.server;

import java.io.IOException;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import ru.velrira.mcore.io.NetInput;
import ru.velrira.mcore.io.NetOutput;
import ru.velrira.mcore.network.protocol.Packet;
import ru.velrira.mcore.network.protocol.handler.AbstractPacketHandler;

@Getter
@NoArgsConstructor
@ToString
public class ArenaStatus extends Packet {
    /**
     * serverName is never written or read, so it stays null after read until something calls the
     * setter.
     */
    @Setter
    private String serverName;
    private String mapName;
    private Status status;
    private Type type;
    private int maxPlayers;

    public ArenaStatus(String mapName, Status status, Type type, int maxPlayers) {
        this.mapName = mapName;
        this.status = status;
        this.type = type;
        this.maxPlayers = maxPlayers;
    }

    public void write(NetOutput out) throws IOException {
        out.writeString(this.mapName);
        // The ordinal is the wire value, so reordering or inserting constants in Status or Type
        // changes what peers decode.
        out.writeInt(this.status.ordinal());
        out.writeInt(this.type.ordinal());
        out.writeInt(this.maxPlayers);
    }

    public void read(NetInput in) throws IOException {
        this.mapName = in.readString();
        this.status = readEnum(in, Status.values());
        this.type = readEnum(in, Type.values());
        this.maxPlayers = in.readInt();
    }

    /**
     * Checks the range itself so that bad input raises IOException rather than an array index
     * error; for Status, 3 decodes to REWARDING while 4 throws.
     */
    private static <E extends Enum<E>> E readEnum(NetInput in, E[] values) throws IOException {
        int ordinal = in.readInt();
        if (ordinal < 0 || ordinal >= values.length) {
            throw new IOException("Invalid ordinal: " + ordinal);
        }
        return values[ordinal];
    }

    public void handle(AbstractPacketHandler handler) {
        handler.handle(this);
    }

    public enum Type {
        BW,
        SW,
        BB
    }

    public enum Status {
        DISABLED,
        WAITING,
        PLAYING,
        REWARDING
    }
}
