package elt.oldb;

import elt.oldb.client.CiiOldbDpValue;
import elt.oldb.client.CiiOldbGeneralSubscription;
import elt.oldb.client.redis.CiiOldbRedisValuePack;
import elt.oldb.exceptions.CiiOldbDpQualityException;

import java.net.URI;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records each callback as a line, such as "newValue cii.oldb:///a 2.5 OK 1000", for the tests
 * to take in the order they came.
 */
public class RecordingSubscription implements CiiOldbGeneralSubscription {
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

    /** The next callback's line, or null when none comes within five seconds. */
    public String next() throws InterruptedException {
        return events.poll(5, TimeUnit.SECONDS);
    }

    /** The next line that starts with prefix, passing over the others. */
    public String next(String prefix) throws InterruptedException {
        for (String event = next(); event != null; event = next()) {
            if (event.startsWith(prefix)) {
                return event;
            }
        }
        return null;
    }

    public boolean isEmpty() {
        return events.isEmpty();
    }

    @Override
    public void newValue(CiiOldbDpValue<?> newValue, URI uri) {
        try {
            events.add("newValue " + uri + " " + newValue.getValue(false) + " " + newValue.getQuality() + " "
                    + newValue.getTimestamp().toEpochMilli());
        } catch (CiiOldbDpQualityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void staleValue(URI uri) {
        events.add("staleValue " + uri);
    }

    @Override
    public void dpRemoved(URI uri) {
        events.add("dpRemoved " + uri);
    }

    @Override
    public void createdDp(URI uri) {
        events.add("createdDp " + uri);
    }

    @Override
    public void dpQualityRecalculation(URI uri, CiiOldbRedisValuePack valuePack) {
        events.add("dpQualityRecalculation " + uri + " " + valuePack.getValue() + " " + valuePack.getQuality());
    }

    @Override
    public void metaDataUpdate(String message, URI basicOldbUri) {
        events.add("metaDataUpdate " + message + " " + basicOldbUri);
    }

    @Override
    public void metaDataUpdate(String message) {
        events.add("metaDataUpdate " + message);
    }
}
