/*
 * Converts between whole frames and Packet objects in the channel pipeline. encode writes the
 * packet's id, looked up by its class in the PacketProtocol, followed by its body. decode reads
 * the id, asks the protocol for a new packet and lets the packet read itself. The same protocol
 * object serves both directions.
 */
package ru.velrira.mcore.network.protocol;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageCodec;

import java.util.List;

import ru.velrira.mcore.io.ByteBufNetInput;
import ru.velrira.mcore.io.ByteBufNetOutput;
import ru.velrira.mcore.io.NetOutput;

/**
 * A frame holds the packet id as a VarInt, then the packet's body. Ids come from the connection's
 * protocol in its current mode.
 */
public class PacketCodec extends MessageToMessageCodec<ByteBuf, Packet> {

    private final PacketProtocol protocol;

    public PacketCodec(PacketProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, Packet packet, List<Object> out) throws Exception {
        // If writing fails, the buffer is released here because nothing else holds it yet. On
        // success, ownership passes down the pipeline through out.
        ByteBuf buf = ctx.alloc().buffer();
        try {
            NetOutput output = new ByteBufNetOutput(buf);
            output.writeVarInt(protocol.getOutgoingId(packet.getClass()));
            packet.write(output);
        } catch (Exception e) {
            buf.release();
            throw e;
        }
        out.add(buf);
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf buf, List<Object> out) throws Exception {
        ByteBufNetInput input = new ByteBufNetInput(buf);
        // MessageToMessageCodec releases the inbound buffer once decode returns, so a packet must
        // copy out anything it keeps rather than hold on to the ByteBuf.
        Packet packet = protocol.createIncomingPacket(input.readVarInt());
        packet.read(input);
        out.add(packet);
    }
}
