/*
 * Extension of CommandSender that adds no methods of its own.
 */
package ru.velrira.mcore.api.command;

public interface ProxySender extends CommandSender {

}
