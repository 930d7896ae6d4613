/*
 * Base type for every protocol message: subclasses read from NetInput, write to NetOutput, and may
 * override handle to dispatch themselves.
 */
package ru.velrira.mcore.network.protocol;

import java.io.IOException;

import ru.velrira.mcore.io.NetInput;
import ru.velrira.mcore.io.NetOutput;
import ru.velrira.mcore.network.protocol.handler.AbstractPacketHandler;

public abstract class Packet {

    public abstract void read(NetInput in) throws IOException;
    public abstract void write(NetOutput out) throws IOException;

    public void handle(final AbstractPacketHandler handler) {}
}
