/*
 * Selects the packet table that PacketProtocol.setSubProtocol registers; UNKNOWN registers none.
 */
package ru.velrira.mcore.network.protocol;

public enum ProtocolMode
{
    BUNGEE,
    BUKKIT,
    HANDSHAKE,
    UNKNOWN
}
