/*
 * Walks one data point through its life with the OLDB client. The database singleton creates the
 * point, and a subscription is registered before any write so it sees all three values and, later,
 * the removal. The directory is then queried, and the point is deleted. Two latches let the main
 * thread wait up to five seconds each, first for the three values and then for the removal
 * reported through the subscription.
 */
import elt.oldb.client.CiiOldbDataPointDirectory;
import elt.oldb.client.CiiOldbDpQuality;
import elt.oldb.client.CiiOldbDpSubscription;
import elt.oldb.client.CiiOldbDpValue;
import elt.oldb.client.impl.CiiOldbDataPointCalcWrapper;
import elt.oldb.client.impl.CiiOldbDataPointImp;
import elt.oldb.client.impl.CiiOldbImp;
import elt.oldb.exceptions.CiiOldbDpQualityException;

import java.net.URI;
import java.time.Instant;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Example of the OLDB client library: creates a data point, subscribes to it, writes three values,
 * prints what the subscription receives and what the data point directory lists, then deletes the
 * point. Needs the OLDB setup that CiiOldbDefaultConfigurationGenerator writes (see README.md).
 */
public class OldbExample {
    public static void main(String[] args) throws Exception {
        CiiOldbImp oldb = CiiOldbImp.getInstance();
        // The cast holds because CiiOldbImp.createDataPoint returns a CiiOldbDataPointImp; the
        // name MdOldbNumber is resolved as a class in elt.config.classes.meta.
        CiiOldbDataPointImp<Double> point = (CiiOldbDataPointImp<Double>) oldb.<Double>createDataPoint(
                URI.create("cii.oldb:///example/Temperature"), "OldbDoubleStd", "MdOldbNumber");
        System.out.println("Created " + point.getUri());

        CountDownLatch values = new CountDownLatch(3);
        CountDownLatch removed = new CountDownLatch(1);
        point.subscribe(new CiiOldbDpSubscription() {
            @Override
            public void newValue(CiiOldbDpValue<?> value, URI uri) {
                try {
                    System.out.println("Received " + value.getValue() + " (" + value.getQuality() + ", "
                            + value.getTimestamp() + ") for " + uri);
                } catch (CiiOldbDpQualityException e) {
                    System.out.println("Received, but not OK: " + e.getCiiMessage());
                }
                // Counted down on both paths, so three messages release the wait whether or not
                // getValue threw CiiOldbDpQualityException.
                values.countDown();
            }

            @Override
            public void staleValue(URI uri) {
            }

            @Override
            public void dpRemoved(URI uri) {
                System.out.println("Removed " + uri);
                removed.countDown();
            }
        });

        CiiOldbDataPointCalcWrapper<Double> writer = new CiiOldbDataPointCalcWrapper<>(point);
        writer.forceWrite(20.5, Instant.now(), CiiOldbDpQuality.OK);
        // Offsets of one and two milliseconds on top of a fresh Instant.now() give the three
        // writes strictly rising timestamps.
        writer.forceWrite(21.0, Instant.now().plusMillis(1), CiiOldbDpQuality.OK);
        writer.forceWrite(21.5, Instant.now().plusMillis(2), CiiOldbDpQuality.SUSPECT);
        // The await result is ignored: after five seconds the example goes on even if fewer than
        // three values arrived.
        values.await(5, TimeUnit.SECONDS);

        CiiOldbDataPointDirectory directory = CiiOldbDataPointDirectory.getInstance();
        System.out.println("Children of cii.oldb:///example: " + directory.getChildren(URI.create("cii.oldb:///example")));
        System.out.println("Points matching cii.oldb:///EXAMPLE/temp*: "
                + directory.getDatapointsUris(Collections.singletonList(URI.create("cii.oldb:///EXAMPLE/temp*"))));

        // Deleting publishes DEL on the point's channel, which the subscription reports through
        // dpRemoved, releasing the second latch.
        oldb.deleteDataPoint(point.getUri());
        removed.await(5, TimeUnit.SECONDS);
        oldb.close();
    }
}
