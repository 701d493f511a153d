/*
 * Builds an in-memory directory of data point paths from the configuration service and keeps it
 * current from created and deleted DP notifications. The singleton constructor fetches the
 * children of the config root, rewrites each into an OLDB URI and adds its path to two structures.
 * One is a flat set of DP paths. The other maps each folder path to its children, with a flag
 * telling whether each child is itself a DP. After the initial load it subscribes to the created
 * and deleted DP channels, whose callbacks add or remove entries. getChildren reads the folder map
 * under a read lock, while getDatapointsUris matches glob patterns against the flat set.
 */
package elt.oldb.client;

import elt.config.client.CiiConfigClientProxy;
import elt.config.exceptions.CiiConfigInitializationError;
import elt.config.exceptions.CiiConfigSearchException;
import elt.error.CiiInvalidURIException;
import elt.log.CiiLogManager;
import elt.oldb.client.impl.CiiOldbImp;
import elt.oldb.client.redis.CiiOldbRedisValuePack;
import elt.oldb.client.redis.pubsub.CiiOldbRedisChannel;
import elt.oldb.client.util.CiiOldbGlobUtil;
import elt.oldb.client.util.CiiOldbStringUtil;
import elt.oldb.client.util.CiiOldbUriUtils;
import elt.oldb.exceptions.CiiOldbInitializationError;
import elt.oldb.exceptions.CiiOldbURIException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Logger;

/**
 * Keeps a cached directory of DP URIs.
 * <p>
 * The following is done:
 * 1. Downloading URIs from Config
 * 2. Rewriting them into the OLDB scheme
 * 3. Converting into flat structure
 * 4. Caching
 * <p>
 * The cache is kept up to date through created/deleted DP notifications.
 */

@SuppressWarnings("Duplicates")
public class CiiOldbDataPointDirectory implements CiiOldbGeneralSubscription {

    private static final Logger logger = CiiLogManager.getLogger(CiiOldbDataPointDirectory.class.getCanonicalName());

    /**
     * Percent-encoded caret and asterisk, which stay encoded in a raw URI path; convertGlobToRegex
     * turns them into the glob wildcards ? and *.
     */
    private static final String URI_ENCODED_CARET = "%5E";
    private static final String URI_ENCODED_ASTERISK = "%2A";

    /**
     * Set lazily by getInstance; the proxy and both caches are static, so they are shared by any
     * instance.
     */
    private static CiiOldbDataPointDirectory instance;
    /**
     * Used for fetching URIs
     */
    private static CiiConfigClientProxy configClientProxy;
    /**
     * Key - String flat DP path, value - map of children paths to whether the child is a DP.
     */
    private static final Map<String, Map<String, Boolean>> childrenCache = new HashMap<>();
    /**
     * Contains all DPs' paths in flat form(via {@link String}).
     */
    private static final Set<String> dpCache = ConcurrentHashMap.newKeySet();

    /**
     * Guards childrenCache, which is a plain HashMap; dpCache is a concurrent set and is changed
     * outside this lock.
     */
    private static final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private static final Lock readLock = readWriteLock.readLock();
    private static final Lock writeLock = readWriteLock.writeLock();


    /**
     * The proxy must be assigned before initializeCaches uses it, and the subscription is made
     * only after the initial load has finished.
     */
    private CiiOldbDataPointDirectory() throws CiiConfigInitializationError, CiiConfigSearchException,
            CiiOldbURIException, CiiInvalidURIException, CiiOldbInitializationError {
        configClientProxy = CiiConfigClientProxy.getInstance();
        initializeCaches();
        CiiOldbImp.subscribe(this, CiiOldbRedisChannel.CREATED_DPS, CiiOldbRedisChannel.DELETED_DPS);
    }


    /**
     * Synchronized so that concurrent first calls build only one instance; if construction throws,
     * instance stays null and the next call tries again.
     */
    public static synchronized CiiOldbDataPointDirectory getInstance()
            throws CiiConfigInitializationError, CiiConfigSearchException, CiiInvalidURIException, CiiOldbURIException, CiiOldbInitializationError {

        if(instance == null) instance = new CiiOldbDataPointDirectory();
        return instance;
    }

    /**
     * Fetches URIs from Config, converts them to OLDB URIs, filters out invalid ones and adds them to cache.
     */
    private void initializeCaches() throws CiiInvalidURIException, CiiConfigSearchException, CiiOldbURIException {
        // Config URIs that fail to rewrite come back as null and are dropped; an exception from
        // addToCache ends the loop and leaves the caches partly filled.
        for (URI uri : getDatapointsConfigUris()
                .stream()
                .map(this::rewriteConfigToOldbUri)
                .filter(Objects::nonNull)
                .collect(Collectors.toList())) {
            addToCache(uri);
        }
    }

    /**
     * Adds entry to {@link #dpCache} and updates {@link #childrenCache}
     */
    private void addToCache(URI cachedUri) throws CiiOldbURIException {
        String flatPath = getUriPath(CiiOldbUriUtils.makeOldbUri(cachedUri));
        // The flat set is updated before the write lock is taken, so getDatapointsUris can see a
        // DP before childrenCache lists it.
        dpCache.add(flatPath);
        List<String> pathElements = Arrays.asList(CiiOldbStringUtil.split(flatPath, '/'));
        Iterator<String> pathElementIter = pathElements.iterator();
        StringBuilder keyBuilder = new StringBuilder();
        String prevKey = null;
        try {
            writeLock.lock();
            // Each successive prefix of the split path becomes a key. For elements p1, p2, p3 the
            // keys are p1, p1/p2 and p1/p2/p3. The first two get child maps, p1/p2 is recorded in
            // p1's map as false, and the full path is recorded in p1/p2's map as true because it
            // equals flatPath.
            while (pathElementIter.hasNext()) {
                keyBuilder.append(pathElementIter.next());
                // Only prefixes that are not the last one get a children map, so a leaf DP has no
                // key of its own; removeFromCache relies on this to tell leaves from folders.
                if ((pathElementIter.hasNext()) && (!childrenCache.containsKey(keyBuilder.toString()))) {
                    childrenCache.put(keyBuilder.toString(), new HashMap<>());
                }
                if (prevKey != null) {
                    Map<String, Boolean> children = childrenCache.get(prevKey);
                    if (children != null) {
                        if (!children.containsKey(keyBuilder.toString())) {
                            children.put(keyBuilder.toString(), keyBuilder.toString().equals(flatPath));
                        } else if (!children.get(keyBuilder.toString()) && keyBuilder.toString().equals(flatPath)) {
                            children.put(keyBuilder.toString(), true);
                        }
                    }
                }
                prevKey = keyBuilder.toString();
                // The separator is appended after prevKey is saved, so the next element extends
                // the prefix.
                keyBuilder.append("/");
            }
        } finally {
            writeLock.unlock();
        }
    }

    private void removeFromCache(URI cachedUri) throws CiiOldbURIException {
        String flatPath = getUriPath(cachedUri);
        dpCache.remove(flatPath);
        try {
            String parentPath = getParentPath(flatPath);
            writeLock.lock();
            Map<String, Boolean> children = parentPath != null ? childrenCache.get(parentPath) : null;
            if (children != null) {
                // A path that still has its own key has descendants, so it stays in its parent's
                // map, flagged false, instead of being removed.
                if (!childrenCache.containsKey(flatPath)) { //there are no children
                    children.remove(flatPath);//it's a leaf, remove
                } else { //there are some children - it's still a folder. mark it as no longer being a DP
                    children.put(flatPath, false);
                }
                // Walks upward while a parent's map is empty. Removing the only DP x/y/z empties
                // the map for x/y, so that map is dropped, and x/y is removed from x's map if it
                // is flagged false. If x's map is then empty, the loop repeats one level higher; a
                // null parent ends it.
                while ((children != null) && children.isEmpty()) { // if there is a folder without ending leaves
                    childrenCache.remove(parentPath); // then remove it
                    parentPath = getParentPath(parentPath);
                    flatPath = getParentPath(flatPath);
                    children = parentPath != null ? childrenCache.get(parentPath) : null;
                    //remove redundant leaves (which are still certain folders)
                    if ((children != null) && children.containsKey(flatPath) && (!children.get(flatPath))) {
                        children.remove(flatPath);
                    }
                }
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Returns the text before the last '/'. If there is no slash, or the only one is at index 0
     * (for example "/a"), it returns "". It returns null for null or empty input, which stops the
     * upward walk in removeFromCache.
     */
    private String getParentPath(String path) {
        if ((path != null) && !path.isEmpty()) {
            return path.lastIndexOf('/') > 0 ? path.substring(0, path.lastIndexOf('/')) : "";
        }
        return null;
    }


    /**
     * Looks up the trimmed path of parent and converts each child key back into an OLDB URI in a
     * fresh map. An unknown path or a leaf DP gives an empty map, and a parse failure throws after
     * the lock is released.
     */
    public Map<URI, Boolean> getChildren(URI parent) throws CiiOldbURIException {
        Map<String, Boolean> result;
        try{
            readLock.lock();
            String parentPath = getUriPath(parent);
            result = childrenCache.get(parentPath);
            if (result != null) {
                HashMap<URI, Boolean> concreteResult = new HashMap<>();
                for (Map.Entry<String, Boolean> entry : result.entrySet())
                    concreteResult.put(CiiOldbUriUtils.parseOldbUri(entry.getKey()), entry.getValue());

                return concreteResult;
            }
        }finally{
            readLock.unlock();
        }
        return Collections.emptyMap();
    }


    /**
     * Returns cached DPs matching the given glob URIs. Does not return folders.
     */
    public List<URI> getDatapointsUris(List<URI> unresolved) {
        // Each glob is lowercased and reduced to its raw, still encoded path, then converted to a
        // regex; the regexes are joined into one alternation. Globs with paths p and q give
        // R(p)|R(q), and an empty leading regex is replaced by the next one.
        Optional<String> regex =
                unresolved.stream()
                        .map(uri -> URI.create(uri.toString().toLowerCase()))
                        .map(URI::getRawPath)
                        .filter(Objects::nonNull)
                        .map(this::convertGlobToRegex)
                        .reduce((first, second) -> first.isEmpty() ? second : first + "|" + second);

        // An empty input list gives no regex and so an empty result.
        if (regex.isPresent() && !regex.get().isEmpty()) {
            Pattern pattern = Pattern.compile(regex.get());

            // Only DP paths are in dpCache, so folders are never returned; paths that fail to
            // parse are logged and dropped.
            return dpCache.stream()
                    .filter(uri -> pattern.matcher(uri).matches())
                    .map(this::parseOldbUri)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
        } else {
            return Collections.emptyList();
        }
    }


    private List<URI> getDatapointsConfigUris() throws CiiInvalidURIException, CiiConfigSearchException {
        try {
            return configClientProxy.getChildren(new URI(CiiOldbUriUtils.CONFIG_INFO_URI_ROOT));
        } catch (URISyntaxException ex) {
            logger.error(ex.getMessage(), ex);
            throw new CiiInvalidURIException(
                    String.format("Error parsing config info URI root %s. %s",
                            CiiOldbUriUtils.CONFIG_INFO_URI_ROOT, ex.getMessage()), ex);
        }
    }


    private URI parseOldbUri(String uri) {
        URI dpUri = null;
        try {
            dpUri = CiiOldbUriUtils.parseOldbUri(uri);
        } catch (CiiOldbURIException ex) {
            logger.warn(String.format("Couldn't parse oldb URI %s. %s", uri, ex.getMessage()), ex);
        }
        return dpUri;
    }


    private String convertGlobToRegex(String s) {
        // The (?i) flag matches both %2a and %2A, which matters because the path was lowercased
        // before it reached here.
        s = s.replaceAll("(?i)" + Pattern.quote(URI_ENCODED_CARET), "?").replaceAll("(?i)" + Pattern.quote(URI_ENCODED_ASTERISK), "*");
        return CiiOldbGlobUtil.toRegexPattern(s);
    }

    private String getUriPath(URI uri) throws CiiOldbURIException {
        String uriPath = CiiOldbUriUtils.makeOldbUri(uri).getPath();
        // Strips one trailing slash so that ".../x/" and ".../x" give the same cache key.
        return uriPath.endsWith("/") ? uriPath.substring(0, uriPath.length() - 1) : uriPath;
    }


    private URI rewriteConfigToOldbUri(URI configUri) {
        String prepath = CiiOldbUriUtils.CONFIG_INFO_URI_ROOT;
        // Drops the config root plus one separator character from the URI text and prefixes the
        // OLDB scheme with "://" and an extra "/". For root + "/x/y" this gives scheme +
        // ":///x/y", an absolute path with an empty authority.
        String uri = CiiOldbUriUtils.OLDB_SCHEME + "://" +
                "/" + configUri.toString().substring(prepath.length() + 1);

        try {
            return CiiOldbUriUtils.parseOldbUri(uri);
        } catch (CiiOldbURIException ex) {
            logger.error(ex.getMessage(), ex);
            // A null return lets initializeCaches filter out this URI instead of stopping the
            // whole load.
            return null;
        }
    }


    @Override
    public void createdDp(URI uri) {
        // Runs from a notification, so URI errors are logged rather than passed to the notifier.
        try {
            addToCache(uri);
        } catch (CiiOldbURIException ex) {
            logger.error(ex.getMessage(), ex);
        }
    }


    /**
     * The directory ignores metadata, value, stale and quality notifications; only creation and
     * removal change its caches.
     */
    @Override
    public void metaDataUpdate(String message, URI basicOldbUri) {

    }

    @Override
    public void dpRemoved(URI uri) {
        try {
            removeFromCache(uri);
        } catch (CiiOldbURIException ex) {
            logger.error(ex.getMessage(), ex);
        }
    }


    @Override
    public void newValue(CiiOldbDpValue<?> value, URI uri) {
    }


    @Override
    public void staleValue(URI uri) {
    }


    @Override
    public void dpQualityRecalculation(URI uri, CiiOldbRedisValuePack valuePack) {
    }

    @Override
    public void metaDataUpdate(String message) {
    }

}
