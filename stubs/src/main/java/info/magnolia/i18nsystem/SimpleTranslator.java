// Stand-in for the Magnolia type info.magnolia.i18nsystem.SimpleTranslator: looks keys up in the message bundles
// registered with it, else returns the key.
package info.magnolia.i18nsystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Properties;

import javax.inject.Singleton;

@Singleton
public class SimpleTranslator {

    private final Properties messages = new Properties();

    /**
     * Registers a message bundle, a properties file on the class path.
     */
    public void addBundle(String resource) {
        try (InputStream in = SimpleTranslator.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalArgumentException("No message bundle " + resource);
            }
            messages.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String translate(String key, Object... args) {
        String message = messages.getProperty(key);
        if (message == null) {
            return key;
        }
        return args.length == 0 ? message : MessageFormat.format(message, args);
    }
}
