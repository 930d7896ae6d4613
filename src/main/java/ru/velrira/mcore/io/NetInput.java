/*
 * Contract for reading typed values from an input source: fixed-size primitives, variable-length
 * ints and longs, primitive arrays, strings and UUIDs.
 */
package ru.velrira.mcore.io;

import java.io.IOException;
import java.util.UUID;

public interface NetInput {

    boolean readBoolean();

    byte readByte();

    int readUnsignedByte();
    
    short readShort();

    int readUnsignedShort();

    char readChar();

    int readInt();

    int readVarInt() throws IOException;

    long readLong();

    long readVarLong() throws IOException;

    float readFloat();

    double readDouble();

    /**
     * This overload returns a new array of `len` bytes, while the array-taking overloads fill the
     * caller's array and return an int.
     */
    byte[] readBytes(int len);

    int readBytes(byte[] b) throws IOException;

    int readBytes(byte[] b, int off, int len);

    /**
     * Same pattern as `readBytes`: the length form returns a new array and the array forms fill
     * one given by the caller.
     */
    short[] readShorts(int len) throws IOException;

    int readShorts(short[] b) throws IOException;

    int readShorts(short[] b, int off, int len) throws IOException;

    int[] readInts(int len) throws IOException;

    int readInts(int[] b) throws IOException;

    int readInts(int[] b, int off, int len) throws IOException;

    long[] readLongs(int len) throws IOException;

    int readLongs(long[] b) throws IOException;

    int readLongs(long[] b, int off, int len) throws IOException;

    /**
     * Unlike the fixed-size reads, the string and UUID reads declare `IOException`.
     */
    String readString() throws IOException;

    UUID readUUID() throws IOException;

    int available();
}
