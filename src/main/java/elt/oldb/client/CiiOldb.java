package elt.oldb.client;

import elt.oldb.exceptions.CiiOldbConfigError;
import elt.oldb.exceptions.CiiOldbDpExistsException;
import elt.oldb.exceptions.CiiOldbDpUndefinedException;
import elt.oldb.exceptions.CiiOldbStorageError;
import elt.oldb.exceptions.CiiOldbURIException;
import elt.oldb.exceptions.CiiOldbUndefinedMetadataException;

import java.net.URI;

/**
 * The online database: creates and deletes data points.
 */
public interface CiiOldb {

    /**
     * Creates a data point holding its metadata's default value.
     *
     * @param metadataInstanceName name of the metadata instance in the configuration store
     * @param metadataClassName simple name of its class in elt.config.classes.meta, such as MdOldbNumber
     */
    <T> CiiOldbDataPoint<T> createDataPoint(URI uri, String metadataInstanceName, String metadataClassName)
            throws CiiOldbURIException, CiiOldbDpExistsException, CiiOldbUndefinedMetadataException,
            CiiOldbStorageError, CiiOldbConfigError;

    void deleteDataPoint(URI uri)
            throws CiiOldbURIException, CiiOldbDpUndefinedException, CiiOldbStorageError, CiiOldbConfigError;
}
