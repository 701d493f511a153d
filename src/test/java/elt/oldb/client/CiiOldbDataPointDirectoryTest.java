/*
 * Tests the data-point directory against the local test servers, with three points created under
 * /test/dir before the directory instance is fetched. The tests read the tree one level at a time
 * through getChildren, match glob URIs through getDatapointsUris, and watch a point that is
 * created and deleted after setup. All tests share the static oldb and directory fields. The last
 * test counts on the a and b entries made in setup still being there.
 */
package elt.oldb.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import elt.oldb.TestServers;
import elt.oldb.client.impl.CiiOldbImp;
import elt.oldb.exceptions.CiiOldbURIException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class CiiOldbDataPointDirectoryTest {
    private static CiiOldb oldb;
    private static CiiOldbDataPointDirectory directory;

    @BeforeAll
    static void start() throws Exception {
        TestServers.start();
        oldb = CiiOldbImp.getInstance();
        for (String path : new String[] {"/test/dir/a/one", "/test/dir/a/two", "/test/dir/b"}) {
            oldb.createDataPoint(URI.create("cii.oldb://" + path), "OldbInt32Std", "MdOldbNumber");
        }
        directory = CiiOldbDataPointDirectory.getInstance();
    }

    /**
     * Turns the checked URI exception into an unchecked one so this helper can be called inside
     * the lambdas passed to TestServers.await.
     */
    private static Map<URI, Boolean> children(String uri) {
        try {
            return directory.getChildren(URI.create(uri));
        } catch (CiiOldbURIException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Results go into a set, so the checks do not depend on the order in which the directory
     * returns matching URIs.
     */
    private static Set<URI> matches(String... globs) {
        return new HashSet<>(directory.getDatapointsUris(Arrays.stream(globs).map(URI::create).toList()));
    }

    @Test
    void listsTheStoredPointsLevelByLevel() {
        // The map value tells whether the child is itself a data point: the folder /test/dir maps
        // to false, while the point /test/dir/b maps to true.
        assertEquals(Map.of(URI.create("cii.oldb:///test/dir"), false), children("cii.oldb:///test"));
        assertEquals(Map.of(URI.create("cii.oldb:///test/dir/a"), false, URI.create("cii.oldb:///test/dir/b"), true),
                children("cii.oldb:///test/dir/"));
        // A data point has no children, so asking for b's children gives an empty map rather than
        // an error.
        assertEquals(Collections.emptyMap(), children("cii.oldb:///test/dir/b"));
    }

    @Test
    void matchesGlobsWhateverTheirCase() {
        // Upper-case TEST still matches the lower-case stored paths, so matching ignores case.
        assertEquals(Set.of(URI.create("cii.oldb:///test/dir/a/one"), URI.create("cii.oldb:///test/dir/a/two")),
                matches("cii.oldb:///TEST/dir/a/*"));
        // %5E is an encoded ^, and here it stands for one character: ^wo matches two but not one.
        assertEquals(Set.of(URI.create("cii.oldb:///test/dir/a/two")), matches("cii.oldb:///test/dir/a/%5Ewo"));
        // Results of several globs are united: the encoded * (%2a) matches only the point b,
        // because the folder a is not a data point, and o^e adds one.
        assertEquals(Set.of(URI.create("cii.oldb:///test/dir/b"), URI.create("cii.oldb:///test/dir/a/one")),
                matches("cii.oldb:///test/dir/%2a", "cii.oldb:///test/dir/*/o^e".replace("^", "%5E")));
        // A glob naming a folder exactly returns nothing, because only data points are returned.
        assertEquals(Set.of(), matches("cii.oldb:///test/dir/a"));
    }

    @Test
    void followsPointsCreatedAndDeletedLaterAndDropsEmptiedFolders() throws Exception {
        URI created = oldb.createDataPoint(URI.create("cii.oldb:///test/dir/c/d/later"), "OldbInt32Std", "MdOldbNumber").getUri();
        // The directory learns of new points asynchronously, so the test polls until the point
        // shows up rather than checking at once.
        TestServers.await(() -> matches("cii.oldb:///test/dir/c/d/*").equals(Set.of(created)));
        assertEquals(Map.of(URI.create("cii.oldb:///test/dir/c/d"), false), children("cii.oldb:///test/dir/c"));

        oldb.deleteDataPoint(created);
        TestServers.await(() -> matches("cii.oldb:///test/dir/c/d/*").isEmpty());
        // Once the only point under c/d is deleted, the emptied c/d and c folders are dropped,
        // leaving /test/dir with just a and b again.
        TestServers.await(() -> children("cii.oldb:///test/dir").size() == 2);
        assertEquals(Collections.emptyMap(), children("cii.oldb:///test/dir/c"));
    }
}
