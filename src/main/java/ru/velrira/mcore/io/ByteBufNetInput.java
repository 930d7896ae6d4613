/*
 * Implements NetInput over a Netty ByteBuf, consuming bytes from its reader index. Fixed-size
 * values map straight to ByteBuf reads in big-endian order, while VarInts and VarLongs are decoded
 * here. Strings carry a VarInt byte-count prefix, and the bulk array reads copy only as many whole
 * elements as remain. PacketCodec creates one per inbound frame to read the packet id and body.
 */
package ru.velrira.mcore.io;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Reads the layout that ByteBufNetOutput writes. A read past the end throws Netty's
 * IndexOutOfBoundsException.
 */
public class ByteBufNetInput implements NetInput {

    /**
     * This class never releases the buffer; its lifetime stays with whoever supplied it.
     */
    private final ByteBuf buf;

    public ByteBufNetInput(ByteBuf buf) {
        this.buf = buf;
    }

    @Override
    public boolean readBoolean() {
        return buf.readBoolean();
    }

    @Override
    public byte readByte() {
        return buf.readByte();
    }

    @Override
    public int readUnsignedByte() {
        return buf.readUnsignedByte();
    }

    @Override
    public short readShort() {
        return buf.readShort();
    }

    @Override
    public int readUnsignedShort() {
        return buf.readUnsignedShort();
    }

    @Override
    public char readChar() {
        return buf.readChar();
    }

    @Override
    public int readInt() {
        return buf.readInt();
    }

    @Override
    public int readVarInt() throws IOException {
        // Five bytes of seven bits give 35 bits, enough for an int; the cast keeps the low 32.
        return (int) readVarNumber(5);
    }

    @Override
    public long readLong() {
        return buf.readLong();
    }

    @Override
    public long readVarLong() throws IOException {
        // Ten bytes give 70 bits, enough for all 64 bits of a long.
        return readVarNumber(10);
    }

    /**
     * The groups are little-endian: byte i supplies bits i*7 up to i*7+6. For example, bytes 0xAC
     * 0x02 give 0x2C | (0x02 << 7) = 44 + 256 = 300.
     */
    private long readVarNumber(int maxBytes) throws IOException {
        long value = 0;
        for (int i = 0; i < maxBytes; i++) {
            byte b = buf.readByte();
            // The cast to long comes before the shift. An int shift of 35 or more would wrap to a
            // small shift and corrupt the value.
            value |= (long) (b & 0x7F) << (i * 7);
            // A clear high bit marks the last byte of the number.
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        // Reached only when all maxBytes bytes carried the continuation bit; the next byte is left
        // unread.
        throw new IOException("VarInt too long");
    }

    @Override
    public float readFloat() {
        return buf.readFloat();
    }

    @Override
    public double readDouble() {
        return buf.readDouble();
    }

    @Override
    public byte[] readBytes(int len) {
        // Unlike the counted reads below, this throws when fewer than len bytes remain instead of
        // returning less.
        byte[] b = new byte[len];
        buf.readBytes(b);
        return b;
    }

    @Override
    public int readBytes(byte[] b) {
        return readBytes(b, 0, b.length);
    }

    @Override
    public int readBytes(byte[] b, int off, int len) {
        // Copies at most what is readable and returns the count, so callers must check it. For
        // example, len 10 with 4 readable bytes copies 4 and leaves the rest of b untouched.
        int read = Math.min(len, buf.readableBytes());
        buf.readBytes(b, off, read);
        return read;
    }

    @Override
    public short[] readShorts(int len) {
        // When fewer shorts remain, the tail of the new array stays 0.
        short[] s = new short[len];
        readShorts(s);
        return s;
    }

    @Override
    public int readShorts(short[] b) {
        return readShorts(b, 0, b.length);
    }

    @Override
    public int readShorts(short[] b, int off, int len) {
        // Counts whole shorts only: 5 readable bytes give 2, and the odd byte stays in the buffer.
        int read = Math.min(len, buf.readableBytes() / Short.BYTES);
        // Filling starts at off, so the loop bound is off plus the count.
        for (int i = off; i < off + read; i++) {
            b[i] = buf.readShort();
        }
        return read;
    }

    @Override
    public int[] readInts(int len) {
        // When fewer ints remain, the tail of the new array stays 0.
        int[] i = new int[len];
        readInts(i);
        return i;
    }

    @Override
    public int readInts(int[] b) {
        return readInts(b, 0, b.length);
    }

    @Override
    public int readInts(int[] b, int off, int len) {
        // Whole ints only: 7 readable bytes give 1, and 3 bytes stay unread.
        int read = Math.min(len, buf.readableBytes() / Integer.BYTES);
        for (int i = off; i < off + read; i++) {
            b[i] = buf.readInt();
        }
        return read;
    }

    @Override
    public long[] readLongs(int len) {
        // When fewer longs remain, the tail of the new array stays 0.
        long[] l = new long[len];
        readLongs(l);
        return l;
    }

    @Override
    public int readLongs(long[] b) {
        return readLongs(b, 0, b.length);
    }

    @Override
    public int readLongs(long[] b, int off, int len) {
        // Whole longs only: 15 readable bytes give 1.
        int read = Math.min(len, buf.readableBytes() / Long.BYTES);
        for (int i = off; i < off + read; i++) {
            b[i] = buf.readLong();
        }
        return read;
    }

    @Override
    public String readString() throws IOException {
        int length = readVarInt();
        // The length counts UTF-8 bytes, not chars. It is checked against what is left, so a bad
        // prefix fails with IOException after consuming only the VarInt.
        if (length < 0 || length > buf.readableBytes()) {
            throw new IOException("Bad string length: " + length);
        }
        // readCharSequence moves the reader index forward by exactly length bytes.
        return buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
    }

    @Override
    public UUID readUUID() throws IOException {
        // Java evaluates arguments left to right, so the first eight bytes become the most
        // significant half.
        return new UUID(buf.readLong(), buf.readLong());
    }

    @Override
    public int available() {
        // Counts bytes still readable, not elements.
        return buf.readableBytes();
    }
}
