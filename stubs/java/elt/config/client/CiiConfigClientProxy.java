/*
 * Stand-in for the CII configuration client proxy (outside code that cannot be had here): lists
 * what the configuration store of CiiConfigClient holds.
 */
package elt.config.client;

import elt.config.exceptions.CiiConfigInitializationError;
import elt.config.exceptions.CiiConfigSearchException;
import elt.error.CiiInvalidURIException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public class CiiConfigClientProxy {
    private static CiiConfigClientProxy instance;

    private final Path root;

    private CiiConfigClientProxy(Path root) {
        this.root = root;
    }

    public static synchronized CiiConfigClientProxy getInstance() throws CiiConfigInitializationError {
        if (instance == null) {
            instance = new CiiConfigClientProxy(CiiConfigClient.getInstance().root);
        }
        return instance;
    }

    /** The URIs of every config stored below uri. */
    public List<URI> getChildren(URI uri) throws CiiInvalidURIException, CiiConfigSearchException {
        Path folder = root.resolve(CiiConfigClient.configPath(uri));
        List<URI> children = new ArrayList<>();
        if (!Files.isDirectory(folder)) {
            return children;
        }
        try (Stream<Path> files = Files.walk(folder)) {
            for (Iterator<Path> it = files.iterator(); it.hasNext(); ) {
                String relative = root.relativize(it.next()).toString();
                if (relative.endsWith(".json")) {
                    children.add(new URI(CiiConfigClient.SCHEME,
                            "//" + relative.substring(0, relative.length() - ".json".length()), null));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new CiiConfigSearchException("Cannot list the configs below " + uri + ": " + e.getMessage(), e);
        }
        return children;
    }
}
