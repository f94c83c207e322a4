// Stand-in for the host receipt-download framework: the settings. They come from stubs/ebg.properties (another file by
// -Debg.config=path), read as UTF-8; a system property of the same key wins.
package kd.ebg.receipt.common.utils;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class PropertiesConstantsUtils {
    private static Properties settings;

    /**
     * Returns null when the key is not set.
     */
    public static String getValue(String key) {
        String value = System.getProperty(key);
        return value != null ? value : settings().getProperty(key);
    }

    private static synchronized Properties settings() {
        if (settings == null) {
            Properties properties = new Properties();
            String path = System.getProperty("ebg.config", "stubs/ebg.properties");
            try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
                properties.load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException("cannot read the settings " + path, e);
            }
            settings = properties;
        }
        return settings;
    }
}
