/*
 * Interface for obtaining a terminal by name with native-signal and signal-handler settings.
 */
package org.jline.terminal.spi;

import java.io.IOException;

import org.jline.terminal.Terminal;

public interface JansiSupport {

    public Terminal winSysTerminal(String name, boolean nativeSignals, Terminal.SignalHandler signalHandler) throws IOException;

}
