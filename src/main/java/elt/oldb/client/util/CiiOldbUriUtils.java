package elt.oldb.client.util;

import elt.oldb.exceptions.CiiOldbURIException;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * OLDB URIs and the places in the configuration store where the OLDB keeps its setup, its
 * metadata and the information about each data point.
 * <p>
 * The normal form of a data point URI is cii.oldb:///path, with the path lower-cased, so that
 * cii.oldb:/Root/Dp and cii.oldb:///root/dp name the same point.
 */
public class CiiOldbUriUtils {
    public static final String OLDB_SCHEME = "cii.oldb";
    /** The OLDB setup: data, external and pub/sub servers, size limits and large storage. */
    public static final String OLDB_CONFIG_URI = "cii.config://remote/oldb/config";
    /** Metadata instances are saved at this URI followed by their instance name. */
    public static final String CONFIG_METADATA_URI = "cii.config://remote/oldb/metadata/";
    /** The information about a data point is saved at this URI followed by the point's path. */
    public static final String CONFIG_INFO_URI_ROOT = "cii.config://remote/oldb/datapoints";

    private CiiOldbUriUtils() {
        // prevent instance creation
    }

    /**
     * Gives the normal form of an OLDB URI. A URI with another scheme, with a host or without a
     * path is not an OLDB URI.
     */
    public static URI makeOldbUri(URI uri) throws CiiOldbURIException {
        String path = uri.getPath();
        if (!OLDB_SCHEME.equalsIgnoreCase(uri.getScheme()) || uri.getRawAuthority() != null
                || path == null || path.isEmpty()) {
            throw new CiiOldbURIException(String.format("%s is not an OLDB URI of the form %s:///path", uri, OLDB_SCHEME));
        }
        try {
            return new URI(OLDB_SCHEME, "", path.toLowerCase(), null, null);
        } catch (URISyntaxException e) {
            throw new CiiOldbURIException(String.format("%s is not an OLDB URI: %s", uri, e.getMessage()), e);
        }
    }

    /**
     * Parses an OLDB URI, or a bare path such as /root/dp, into its normal form.
     */
    public static URI parseOldbUri(String uri) throws CiiOldbURIException {
        try {
            return makeOldbUri(uri.startsWith("/") ? new URI(OLDB_SCHEME, "", uri, null, null) : new URI(uri));
        } catch (URISyntaxException e) {
            throw new CiiOldbURIException(String.format("%s is not an OLDB URI: %s", uri, e.getMessage()), e);
        }
    }
}
