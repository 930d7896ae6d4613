/*
 * Combines Netty's protobuf VarInt32 frame decoder and length prepender in one duplex handler. A
 * single pipeline entry thus splits inbound bytes into frames and prefixes outbound frames with
 * their length.
 */
package ru.velrira.mcore.network.protocol;

import io.netty.channel.CombinedChannelDuplexHandler;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

/**
 * Frames are a VarInt length followed by that many bytes. Inbound data is split into frames and
 * outbound frames get their length prefixed.
 */
public class PacketSizer extends CombinedChannelDuplexHandler<ProtobufVarint32FrameDecoder, ProtobufVarint32LengthFieldPrepender> {

    public PacketSizer() {
        // The decoder holds bytes until a whole frame has arrived, so later handlers always see
        // complete frames.
        super(new ProtobufVarint32FrameDecoder(), new ProtobufVarint32LengthFieldPrepender());
    }
}
