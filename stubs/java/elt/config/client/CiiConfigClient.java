/*
 * Stand-in for the CII configuration client (outside code that cannot be had here): a configuration
 * store kept as JSON files (Jackson) in one folder, named by the system property cii.config.store
 * (default: .cii-config-store in the user's home folder), so that what one program writes the next
 * one reads. A config at cii.config://remote/a/b is the file remote/a/b.json; a metadata instance is
 * found by its name and version, as remote/metadata/NAME.VERSION.json. The standard instances ship
 * with the stand-in (stubs/resources/config-store) and are read from the class path when the folder
 * lacks them.
 */
package elt.config.client;

import com.fasterxml.jackson.databind.ObjectMapper;

import elt.config.CiiConfigClass;
import elt.config.classes.meta.MdBase;
import elt.config.exceptions.CiiConfigDataLimitsException;
import elt.config.exceptions.CiiConfigDeleteException;
import elt.config.exceptions.CiiConfigForbiddenException;
import elt.config.exceptions.CiiConfigInitializationError;
import elt.config.exceptions.CiiConfigSaveException;
import elt.config.exceptions.CiiConfigSearchException;
import elt.config.exceptions.CiiConfigWriteDisabledException;
import elt.error.CiiInvalidURIException;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class CiiConfigClient {
    public static final String STORE_PROPERTY = "cii.config.store";
    static final String SCHEME = "cii.config";

    private static CiiConfigClient instance;

    private final ObjectMapper mapper = new ObjectMapper();
    final Path root;
    private volatile boolean writeEnabled = true;
    private volatile boolean defaultMetadataCheck = true;

    private CiiConfigClient(Path root) {
        this.root = root;
    }

    public static synchronized CiiConfigClient getInstance() throws CiiConfigInitializationError {
        if (instance == null) {
            Path root = Paths.get(System.getProperty(STORE_PROPERTY,
                    Paths.get(System.getProperty("user.home"), ".cii-config-store").toString()));
            try {
                Files.createDirectories(root);
            } catch (IOException e) {
                throw new CiiConfigInitializationError("Cannot open the configuration store " + root, e);
            }
            instance = new CiiConfigClient(root.toAbsolutePath().normalize());
        }
        return instance;
    }

    /** Ends this client: the next getInstance() opens the store again. */
    public void close() {
        synchronized (CiiConfigClient.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** While off, saves and deletes refuse. On at start. */
    public void setWriteEnabled(boolean writeEnabled) {
        this.writeEnabled = writeEnabled;
    }

    /** While on (at start), saveMetadata refuses metadata whose value breaks its own limits. */
    public void setDefaultMetadataCheck(boolean defaultMetadataCheck) {
        this.defaultMetadataCheck = defaultMetadataCheck;
    }

    /** A fresh object each call; null when the store holds no such metadata. */
    public <T extends MdBase<?>> T retrieveMetadata(URI uri, String name, int version, Class<T> type)
            throws CiiInvalidURIException, IOException {
        String relative = metadataPath(uri, name, version);
        Path file = root.resolve(relative);
        if (Files.exists(file)) {
            return mapper.readValue(file.toFile(), type);
        }
        URL shipped = CiiConfigClient.class.getResource("/config-store/" + relative);
        return shipped == null ? null : mapper.readValue(shipped, type);
    }

    @SuppressWarnings("unchecked")
    public void saveMetadata(URI uri, MdBase<?> metadata) throws CiiConfigSaveException,
            CiiConfigWriteDisabledException, CiiInvalidURIException, CiiConfigForbiddenException {
        if (defaultMetadataCheck) {
            try {
                ((MdBase<Object>) metadata).setValue(metadata.getValue());
            } catch (CiiConfigDataLimitsException e) {
                throw new CiiConfigSaveException("Metadata " + metadata.getMetadataInstanceName()
                        + " breaks its limits: " + e.getCiiMessage(), e);
            }
        }
        write(file(metadataPath(uri, metadata.getMetadataInstanceName(), metadata.getVersion())), metadata);
    }

    public void deleteMetadata(URI uri, String name, int version) throws CiiConfigWriteDisabledException,
            CiiConfigDeleteException, CiiInvalidURIException, CiiConfigForbiddenException {
        delete(file(metadataPath(uri, name, version)));
    }

    public void saveTargetConfig(URI uri, CiiConfigClass config) throws CiiConfigSaveException,
            CiiConfigWriteDisabledException, CiiInvalidURIException, CiiConfigForbiddenException {
        write(file(configPath(uri) + ".json"), config);
    }

    /** A stored config always carries its metadata here, so this saves as saveTargetConfig does. */
    public void saveTargetConfigWithMetadata(URI uri, CiiConfigClass config) throws CiiConfigSaveException,
            CiiConfigWriteDisabledException, CiiInvalidURIException, CiiConfigForbiddenException {
        saveTargetConfig(uri, config);
    }

    /** The store keeps one version of a config, so any version deletes it; a missing one is no error. */
    public void deleteConfig(URI uri, int version) throws CiiConfigDeleteException,
            CiiConfigWriteDisabledException, CiiInvalidURIException, CiiConfigForbiddenException {
        delete(file(configPath(uri) + ".json"));
    }

    /** Null when the store holds no config at uri. */
    public <T extends CiiConfigClass> T retrieveConfig(URI uri, Class<T> type)
            throws CiiInvalidURIException, CiiConfigSearchException {
        Path file = root.resolve(configPath(uri) + ".json");
        try {
            return Files.exists(file) ? mapper.readValue(file.toFile(), type) : null;
        } catch (IOException e) {
            throw new CiiConfigSearchException("Cannot read the config at " + uri + ": " + e.getMessage(), e);
        }
    }

    /** Authority and path of a config URI, the place of the config below the store folder. */
    static String configPath(URI uri) throws CiiInvalidURIException {
        return authority(uri) + uri.getPath().replaceAll("/+$", "");
    }

    private static String metadataPath(URI uri, String name, int version) throws CiiInvalidURIException {
        return authority(uri) + "/metadata/" + name + "." + version + ".json";
    }

    private static String authority(URI uri) throws CiiInvalidURIException {
        if (!SCHEME.equals(uri.getScheme()) || uri.getAuthority() == null) {
            throw new CiiInvalidURIException("Not a configuration URI: " + uri);
        }
        return uri.getAuthority();
    }

    private Path file(String relative) throws CiiConfigForbiddenException {
        Path file = root.resolve(relative).normalize();
        if (!file.startsWith(root)) {
            throw new CiiConfigForbiddenException(relative + " lies outside the configuration store " + root);
        }
        return file;
    }

    private void write(Path file, Object content) throws CiiConfigWriteDisabledException, CiiConfigSaveException {
        if (!writeEnabled) {
            throw new CiiConfigWriteDisabledException("Writing to the configuration store is disabled");
        }
        try {
            Files.createDirectories(file.getParent());
            mapper.writerWithDefaultPrettyPrinter().writeValue(file.toFile(), content);
        } catch (IOException e) {
            throw new CiiConfigSaveException("Cannot save " + file + ": " + e.getMessage(), e);
        }
    }

    private void delete(Path file) throws CiiConfigWriteDisabledException, CiiConfigDeleteException {
        if (!writeEnabled) {
            throw new CiiConfigWriteDisabledException("Writing to the configuration store is disabled");
        }
        try {
            Files.deleteIfExists(file);
        } catch (IOException e) {
            throw new CiiConfigDeleteException("Cannot delete " + file + ": " + e.getMessage(), e);
        }
    }
}
