/*
 * Implements NetOutput by appending to a Netty ByteBuf at its writer index. PacketCodec builds one
 * per outgoing packet and writes the packet id, then the body, through it.
 */
package ru.velrira.mcore.io;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * int is 4 bytes big-endian, boolean one byte, a VarInt 7 bits a byte low bits first with the high
 * bit set while more follow, a String its UTF-8 byte count as a VarInt then the bytes.
 */
public class ByteBufNetOutput implements NetOutput {

    private final ByteBuf buf;

    public ByteBufNetOutput(ByteBuf buf) {
        this.buf = buf;
    }

    @Override
    public void writeBoolean(boolean b) {
        buf.writeBoolean(b);
    }

    @Override
    public void writeInt(int i) {
        buf.writeInt(i);
    }

    @Override
    public void writeVarInt(int i) {
        // The unsigned shift treats a negative int as 32 unsigned bits, so it ends after five
        // bytes. For example, 300 is written as 0xAC then 0x02.
        while ((i & ~0x7F) != 0) {
            buf.writeByte((i & 0x7F) | 0x80);
            i >>>= 7;
        }
        // The last group is below 128, so its high bit is clear and marks the end.
        buf.writeByte(i);
    }

    @Override
    public void writeString(String s) throws IOException {
        if (s == null) {
            throw new IOException("String cannot be null");
        }
        // The prefix counts encoded bytes, so "é" is written with length 2.
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        buf.writeBytes(bytes);
    }
}
