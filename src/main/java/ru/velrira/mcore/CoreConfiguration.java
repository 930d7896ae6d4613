/*
 * Builds the core's Configuration from a YAML file whose name is resolved against the working
 * folder. The constructor first copies the same-named classpath resource to that path when nothing
 * is there. It then parses the file text with SnakeYAML into a map and wraps that map once.
 * getConfig returns that single object.
 */
package ru.velrira.mcore;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

import ru.velrira.mcore.api.config.Configuration;

/**
 * Loads a YAML file from the working folder, first writing the shipped default there when the
 * file is absent.
 */
public class CoreConfiguration {

    private final Configuration config;

    public CoreConfiguration(String file) throws IOException {
        Path path = Paths.get(file);
        // Only a missing file is replaced by the packaged resource, so a file that already exists,
        // hand edits included, is read as it stands on every start.
        if (Files.notExists(path)) {
            // The leading "/" makes the resource name absolute on the classpath rather than
            // relative to this class's package.
            try (InputStream in = CoreConfiguration.class.getResourceAsStream("/" + file)) {
                Files.copy(in, path);
            }
        }
        // Read whole first, so a file that can't be read fails with an IOException.
        config = new Configuration(new Yaml().<Map<?, ?>>load(Files.readString(path, StandardCharsets.UTF_8)));
    }

    public Configuration getConfig() {
        return config;
    }
}
