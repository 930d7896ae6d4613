/*
 * Tests that launch the core as its own process through Harness and drive it by typing at its
 * prompt. They cover first start, unknown input, the core and connections commands, config reload,
 * the stop commands, Ctrl-C and closed input. Each test checks console lines, files in the working
 * folder or the process exit code.
 */
package ru.velrira.mcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import ru.velrira.mcore.network.protocol.packet.proxy.ProxySettings;

/**
 * The core's start and console, typed at its prompt.
 */
class ConsoleTest {

    /**
     * The lines every clean shutdown must print. The command and Ctrl-C tests share them, so a
     * change to shutdown steps or module names is made here once.
     */
    static final String[] SHUTDOWN = {"Disable modules", "Module AutoMessage disabled.", "Module Selector disabled.", "Closing listener",
            "Closing IO threads", "Closing scheduler", "Closing server connections"};

    @Test
    void startWritesConfigAndStartsEverything() throws Exception {
        try (Harness core = new Harness(false, false)) {
            core.await("Core v1.05 by CoreDev");
            // Exactly ten "registered" lines must appear; adding or removing a registration
            // changes this count.
            for (int i = 0; i < 10; i++) {
                core.await("registered");
            }
            core.await("Using group: ");
            core.await("Core server started on: 127.0.0.1:7070");
            core.await("Module AutoMessage enabled.");
            core.await("Module Selector enabled.");
            // The prompt appears only once startup has finished.
            core.await("> ");
            // The written config must equal the packaged resource as text, which shows the first
            // start copies it untouched.
            assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()), Files.readString(core.dir.resolve("config.yml")));
            // Any SEVERE line fails the test, including System.err output routed through
            // CoreLogger. The whole output is printed as the failure message.
            assertFalse(core.output().stream().anyMatch(x -> x.contains("SEVERE")), String.join("\n", core.output()));
        }
    }

    @Test
    void unknownAndEmptyLinesAreNotFound() throws Exception {
        try (Harness core = new Harness()) {
            core.type("nothing here");
            core.await("Команда не найдена.");
            // An empty line also falls through to the not-found reply.
            core.type("");
            core.await("Команда не найдена.");
        }
    }

    @Test
    void coreShowsUsageInfoAndRefusesOtherSubcommands() throws Exception {
        try (Harness core = new Harness()) {
            core.type("core");
            core.await("/core info - Показать основную информацию");
            core.await("/core reload - Перезагрузить конфиг.");
            // Subcommands match regardless of case.
            core.type("core INFO");
            // Each line is awaited in turn and only by its prefix, since the values vary from run
            // to run.
            for (String line : new String[] {"Онлайн: 0", "Uptime: ", "Memory allocated   : ", "used        : ", "free        : ", "total free  : "}) {
                core.await(line);
            }
            core.type("core xyz");
            core.await("Неверная подкоманда.");
        }
    }

    @Test
    void coreReloadReadsConfigAgainOrTellsWhyNot() throws Exception {
        try (Harness core = new Harness()) {
            Path config = core.dir.resolve("config.yml");
            // Changes the proxy password in the working config. A proxy that then logs in with the
            // new value shows the reload actually reread the file.
            Files.writeString(config, Files.readString(config).replace("password: changeme", "password: reloaded"));
            core.type("core reload");
            // Reload stops and restarts both modules before confirming, then prints its two notes.
            for (String line : new String[] {"Module AutoMessage disabled.", "Module Selector disabled.", "Module AutoMessage enabled.",
                    "Module Selector enabled.", "Конфиг успешно перезагружен.", "# обратите внимание", "# многие параметры требуют перезагрузки кора"}) {
                core.await(line);
            }
            // Receiving ProxySettings shows the handshake accepted the new password.
            core.connect("proxy", "P-1", "reloaded").await(ProxySettings.class, x -> true);

            Files.delete(config);
            // A directory in place of the file makes the read fail. The reported reason comes from
            // the IOException message.
            Files.createDirectory(config);
            core.type("core reload");
            core.await("При перезагрузке конфига возникла ошибка:");
            core.await("Is a directory");
        }
    }

    @Test
    void connectionsWithoutPeersSaysNone() throws Exception {
        try (Harness core = new Harness()) {
            core.type("connections");
            core.await("Подключенные прокси  : нет");
            core.await("             сервера : нет");
        }
    }

    @Test
    void stopShutdownAndEndCloseEverythingAndExitZero() throws Exception {
        // All three command names share one shutdown path ending in exit code 0.
        for (String command : new String[] {"stop", "shutdown", "end"}) {
            try (Harness core = new Harness()) {
                core.type(command);
                core.await("Shutdown: Shutdown by the command");
                for (String line : SHUTDOWN) {
                    core.await(line);
                }
                assertEquals(0, core.exitCode());
            }
        }
    }

    @Test
    void ctrlCAtThePromptShutsDown() throws Exception {
        try (Harness core = new Harness(true, true)) {
            // The console's first prompt runs stty a few times; a Ctrl-C then would interrupt those.
            Thread.sleep(2000);
            // Byte 3 is Ctrl-C. At the prompt the core answers it with a shutdown that reports
            // itself as restarting.
            core.process.getOutputStream().write(3);
            core.process.getOutputStream().flush();
            core.await("Shutdown: Restarting...");
            for (String line : SHUTDOWN) {
                core.await(line);
            }
            assertEquals(0, core.exitCode());
        }
    }

    @Test
    void endOfInputLeavesTheCoreListening() throws Exception {
        try (Harness core = new Harness()) {
            // Closing stdin gives the console end of input. The core must keep running and keep
            // its proxy link open.
            core.process.getOutputStream().close();
            // A fixed pause gives the core time to react before the checks.
            Thread.sleep(1000);
            assertTrue(core.process.isAlive());
            assertTrue(core.proxy("P-1").peer.channel.isActive());
        }
    }
}
