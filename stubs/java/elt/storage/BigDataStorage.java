/*
 * Stand-in for the large storage client (outside code that cannot be had here; the real one reaches
 * the HDFS/object storage named by the OLDB config). Objects are kept as files in a local folder:
 * the bucket's folder below the one that the system property elt.storage.dir names (default: the
 * temporary folder).
 */
package elt.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class BigDataStorage {
    public static final String FOLDER_PROPERTY = "elt.storage.dir";

    private final Path folder;

    public BigDataStorage(String bucketName) {
        folder = Paths.get(System.getProperty(FOLDER_PROPERTY, System.getProperty("java.io.tmpdir")), bucketName);
    }

    /** The bytes of the object kept under id, a path relative to the bucket. */
    public byte[] read(String id) throws IOException {
        return Files.readAllBytes(folder.resolve(id));
    }
}
