/*
 * Forwards one player's command use: the player name, the alias typed and its arguments, sent as
 * two strings and a length-prefixed string array. read follows the write order, collects the
 * strings into a list and turns it into an array, and handle gives the result to the handler.
 */
package ru.velrira.mcore.network.protocol.packet.server;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import ru.velrira.mcore.io.NetInput;
import ru.velrira.mcore.io.NetOutput;
import ru.velrira.mcore.network.protocol.Packet;
import ru.velrira.mcore.network.protocol.handler.AbstractPacketHandler;

@Getter
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class CommandDispatch extends Packet {
    private String player;
    private String alias;
    private String[] args;

    public void write(NetOutput out) throws IOException {
        out.writeString(this.player);
        out.writeString(this.alias);
        // args must be non-null here; an empty array writes a zero length and no strings.
        out.writeInt(this.args.length);

        for (String arg : this.args) {
            out.writeString(arg);
        }

    }

    public void read(NetInput in) throws IOException {
        this.player = in.readString();
        this.alias = in.readString();
        int length = in.readInt();
        // A negative length is rejected before any string is read; a zero length gives an empty
        // array, not null.
        if (length < 0) {
            throw new IOException("Invalid args length: " + length);
        }

        List<String> list = Lists.newArrayList();
        for (int i = 0; i < length; ++i) {
            list.add(in.readString());
        }
        this.args = list.toArray(new String[0]);

    }

    public void handle(AbstractPacketHandler handler) {
        handler.handle(this);
    }
}
