/*
 * Interface for encoding outgoing packet fields; ByteBufNetOutput implements it over a Netty
 * buffer.
 */
package ru.velrira.mcore.io;

import java.io.IOException;

/**
 * Writes values to outgoing network data, in the layout that NetInput reads.
 */
public interface NetOutput {

    void writeBoolean(boolean b);

    void writeInt(int i);

    void writeVarInt(int i) throws IOException;

    void writeString(String s) throws IOException;
}
