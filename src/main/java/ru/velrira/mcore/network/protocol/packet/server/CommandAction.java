/*
 * Describes a command with its permission, alias list and an int action code, sent as two strings,
 * a count-prefixed list of strings and a final int. read follows write field for field, and handle
 * dispatches the packet to the handler.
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
public class CommandAction extends Packet {
    private String command;
    private String permission;
    private List<String> aliases = Lists.newArrayList();
    private int action;

    public void write(NetOutput out) throws IOException {
        out.writeString(this.command);
        out.writeString(this.permission);
        // The count prefix tells read how many alias strings come before the action int.
        out.writeInt(this.aliases.size());

        for (String alias : this.aliases) {
            out.writeString(alias);
        }

        out.writeInt(this.action);
    }

    public void read(NetInput in) throws IOException {
        this.command = in.readString();
        this.permission = in.readString();
        int sizeAliases = in.readInt();

        for (int i = 0; i < sizeAliases; ++i) {
            // Adds to the list created when the object was built, so a fresh instance starts empty
            // but reading twice into one instance keeps the earlier aliases.
            this.aliases.add(in.readString());
        }

        this.action = in.readInt();
    }

    public void handle(AbstractPacketHandler handler) {
        handler.handle(this);
    }
}
