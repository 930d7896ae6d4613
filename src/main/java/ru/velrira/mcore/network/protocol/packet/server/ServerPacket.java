/*
 * Announces a server's address, port, name and player cap, encoded as string, int, string, int in
 * the same order by write and read. Only ip has a setter, and handle passes the packet to its
 * handler overload.
 */
package ru.velrira.mcore.network.protocol.packet.server;

import java.io.IOException;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import ru.velrira.mcore.io.NetInput;
import ru.velrira.mcore.io.NetOutput;
import ru.velrira.mcore.network.protocol.Packet;
import ru.velrira.mcore.network.protocol.handler.AbstractPacketHandler;

@AllArgsConstructor
@NoArgsConstructor
@ToString
public class ServerPacket extends Packet {
    /**
     * ip is the only field with a setter; the others change only through the constructor or read.
     */
    @Setter
    private String ip;
    private int port;
    private String name;
    /**
     * maxPlayers gets its getter from Lombok, while the other getters below are written out by
     * hand.
     */
    @Getter
    private int maxPlayers;

    public void write(NetOutput out) throws IOException {
        out.writeString(this.ip);
        out.writeInt(this.port);
        out.writeString(this.name);
        out.writeInt(this.maxPlayers);
    }

    public void read(NetInput in) throws IOException {
        this.ip = in.readString();
        this.port = in.readInt();
        this.name = in.readString();
        this.maxPlayers = in.readInt();
    }

    public void handle(AbstractPacketHandler handler) {
        handler.handle(this);
    }

    public String getIp() {
        return this.ip;
    }

    public int getPort() {
        return this.port;
    }

    public String getName() {
        return this.name;
    }
}
