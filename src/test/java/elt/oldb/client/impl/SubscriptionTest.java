/*
 * Tests how subscriptions receive data-point messages through the Redis publish/subscribe layer.
 * Per-point subscriptions are fed by writes through the calc wrapper and by messages published
 * directly on the point's channel, which is its path. General subscriptions cover creation,
 * deletion and metadata-update channels. The tests check that a shared channel stays subscribed
 * while any subscription still names it, on both a single server and a cluster. They also check
 * that the general subscriber drops malformed messages and keeps working after its callback is
 * removed and registered again.
 */
package elt.oldb.client.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import elt.common.AttributeType;
import elt.config.classes.meta.MdOldbNumber;
import elt.oldb.RecordingSubscription;
import elt.oldb.TestServers;
import elt.oldb.client.CiiOldbDpQuality;
import elt.oldb.client.redis.CiiOldbDataLocation;
import elt.oldb.client.redis.CiiOldbRedisClientType;
import elt.oldb.client.redis.CiiOldbRedisMultiClient;
import elt.oldb.client.redis.pubsub.CiiOldbRedisChannel;
import elt.oldb.client.redis.pubsub.CiiOldbRedisMessage;
import elt.oldb.client.redis.pubsub.CiiOldbRedisPubSubInterface;
import elt.oldb.client.util.CiiOldbRedisServerInfo;
import elt.oldb.client.util.CiiOldbSerializationUtil;
import elt.storage.BigDataStorage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.URI;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;

class SubscriptionTest {
    private static CiiOldbImp oldb;

    @BeforeAll
    static void start() throws Exception {
        TestServers.start();
        oldb = CiiOldbImp.getInstance();
    }

    @Test
    void pointSubscriptionsGetValuesAndRemovalUntilUnsubscribed() throws Exception {
        // The cast to the implementation type is needed because the calc wrapper takes
        // CiiOldbDataPointImp.
        CiiOldbDataPointImp<Double> point = (CiiOldbDataPointImp<Double>) oldb.<Double>createDataPoint(
                URI.create("cii.oldb:///test/subscription/point"), "OldbDoubleStd", "MdOldbNumber");
        URI uri = point.getUri();
        CiiOldbDataPointCalcWrapper<Double> writer = new CiiOldbDataPointCalcWrapper<>(point);
        RecordingSubscription first = new RecordingSubscription();
        RecordingSubscription second = new RecordingSubscription();
        point.subscribe(first);
        point.subscribe(second);

        // Both subscribers get each write in order, with the quality and the epoch milliseconds of
        // the given timestamps.
        writer.forceWrite(1.5, Instant.ofEpochMilli(1000), CiiOldbDpQuality.OK);
        writer.forceWrite(2.5, Instant.ofEpochMilli(2000), CiiOldbDpQuality.SUSPECT);
        assertEquals("newValue " + uri + " 1.5 OK 1000", first.next());
        assertEquals("newValue " + uri + " 2.5 SUSPECT 2000", first.next());
        // A CALC message published by hand on the point's channel reaches subscribers as a quality
        // recalculation, which carries no timestamp.
        TestServers.redis(TestServers.DATA_PORT).publish(uri.getPath(), CiiOldbSerializationUtil.serializeMessage(
                CiiOldbRedisMessage.CALC, Instant.ofEpochMilli(3000), 3.5, CiiOldbDpQuality.BAD, AttributeType.DOUBLE,
                null, CiiOldbDataLocation.VALUE));
        assertEquals("dpQualityRecalculation " + uri + " 3.5 BAD", first.next());

        point.unsubscribe(first);
        writer.forceWrite(4.5, Instant.ofEpochMilli(4000), CiiOldbDpQuality.OK);
        // A second unsubscribe of the same subscription is expected to be harmless, and
        // subscribing again afterwards works.
        point.unsubscribe(second);
        point.unsubscribe(second);
        point.subscribe(second);
        writer.forceWrite(5.5, Instant.ofEpochMilli(5000), CiiOldbDpQuality.OK);
        // second was still subscribed for the 4.5 write, so this check looks for the 5.5 line by
        // its prefix rather than taking the next line in order.
        assertEquals("newValue " + uri + " 5.5 OK 5000", second.next("newValue " + uri + " 5.5"));
        oldb.deleteDataPoint(uri);
        // Deleting the point sends dpRemoved to the subscriptions still attached.
        assertEquals("dpRemoved " + uri, second.next("dpRemoved"));
        // After its three reads, first must have received nothing more: not the 4.5 and 5.5 writes
        // and not the removal.
        assertTrue(first.isEmpty());
    }

    @Test
    void generalSubscriptionsGetCreationsDeletionsAndMetadataUpdates() throws Exception {
        RecordingSubscription subscription = new RecordingSubscription();
        // One subscription can listen to several general channels at once.
        CiiOldbImp.subscribe(subscription, CiiOldbRedisChannel.CREATED_DPS, CiiOldbRedisChannel.DELETED_DPS,
                CiiOldbRedisChannel.METADATA_UPDATE);
        URI uri = oldb.createDataPoint(URI.create("cii.oldb:///test/subscription/general"), "OldbBoolStd", "MdOldbBoolean").getUri();
        assertEquals("createdDp " + uri, subscription.next("createdDp " + uri));
        oldb.deleteDataPoint(uri);
        assertEquals("dpRemoved " + uri, subscription.next("dpRemoved " + uri));

        String port = String.valueOf(TestServers.DATA_PORT);
        // Raw METADATA_UPDATE payloads are "timestamp name" with an optional URI. The URI is
        // lower-cased ("Test" becomes "test") and the timestamp is left out of the recorded line.
        TestServers.run("redis-cli", "-p", port, "publish", "METADATA_UPDATE", "1500000 OldbBoolStd cii.oldb:///Test/a");
        TestServers.run("redis-cli", "-p", port, "publish", "METADATA_UPDATE", "1500000 OldbBoolStd");
        assertEquals("metaDataUpdate OldbBoolStd cii.oldb:///test/a", subscription.next("metaDataUpdate"));
        assertEquals("metaDataUpdate OldbBoolStd", subscription.next("metaDataUpdate"));
    }

    @Test
    void generalChannelsStaySubscribedWhileAnySubscriptionNamesThem() throws Exception {
        // The same sequence runs against a single server and a cluster node, and server.toString()
        // labels any failure.
        for (CiiOldbRedisServerInfo server : Arrays.asList(
                new CiiOldbRedisServerInfo(0, TestServers.HOST, TestServers.SECOND_DATA_PORT, CiiOldbRedisClientType.SINGLE),
                new CiiOldbRedisServerInfo(0, TestServers.HOST, TestServers.CLUSTER_PORTS[2], CiiOldbRedisClientType.CLUSTER))) {
            CiiOldbRedisMultiClient client = new CiiOldbRedisMultiClient(Collections.singletonList(server),
                    Collections.emptyList(), server, new BigDataStorage("datapoints"));
            CiiOldbRedisPubSubInterface pubsub = client.getPubsub();
            CiiOldbGeneralSubscriber first = new CiiOldbGeneralSubscriber();
            CiiOldbGeneralSubscriber second = new CiiOldbGeneralSubscriber();
            RecordingSubscription created = new RecordingSubscription();
            RecordingSubscription deleted = new RecordingSubscription();
            RecordingSubscription other = new RecordingSubscription();
            // Callbacks belong to the subscriber and not to one channel, so deleted, registered
            // with first, also receives CREATED_DPS messages (see the createdDp line read from
            // deleted below).
            pubsub.subscribe(first, created, "CREATED_DPS");
            pubsub.subscribe(first, deleted, "DELETED_DPS");
            pubsub.subscribe(second, other, "CREATED_DPS");
            // second drops CREATED_DPS, but first still names that channel, so messages on it must
            // keep arriving.
            pubsub.unsubscribe(second, other, "CREATED_DPS");
            pubsub.publish("CREATED_DPS", "1000 cii.oldb:///a".getBytes());
            pubsub.publish("DELETED_DPS", "2000 cii.oldb:///b".getBytes());
            assertEquals("createdDp cii.oldb:///a", deleted.next(), server.toString());
            assertEquals("dpRemoved cii.oldb:///b", deleted.next());

            pubsub.unsubscribe(first, created, "CREATED_DPS");
            // After first also drops CREATED_DPS, no subscription names it any more. Message c is
            // not delivered, so the next line deleted gets is the removal of d.
            pubsub.publish("CREATED_DPS", "3000 cii.oldb:///c".getBytes());
            pubsub.publish("DELETED_DPS", "4000 cii.oldb:///d".getBytes());
            assertEquals("dpRemoved cii.oldb:///d", deleted.next(), server.toString());
            client.close();
        }
    }

    @Test
    void generalSubscriberDropsMalformedMessagesAndRestartsItsHandler() throws Exception {
        CiiOldbGeneralSubscriber subscriber = new CiiOldbGeneralSubscriber();
        RecordingSubscription subscription = new RecordingSubscription();
        // Each of the first five messages has a fault: an unknown channel, an extra URI, a scheme
        // other than cii.oldb, a missing name, or an extra token. None of them may reach the
        // callback.
        assertTrue(subscriber.registerCallBack(subscription));
        subscriber.message("OTHER_CHANNEL", "1000 cii.oldb:///a".getBytes());
        subscriber.message("CREATED_DPS", "1000 cii.oldb:///a cii.oldb:///b".getBytes());
        subscriber.message("DELETED_DPS", "1000 http://host/a".getBytes());
        subscriber.message("METADATA_UPDATE", "1000".getBytes());
        subscriber.message("METADATA_UPDATE", "1000 name cii.oldb:///a extra".getBytes());
        // The only valid message has its URI lower-cased before delivery.
        subscriber.message("CREATED_DPS", "1000 cii.oldb:///A".getBytes());
        assertEquals("createdDp cii.oldb:///a", subscription.next());
        assertTrue(subscription.isEmpty());

        // Removing the callback and registering it again must still leave the subscriber
        // delivering messages.
        assertTrue(subscriber.removeCallBack(subscription));
        assertTrue(subscriber.registerCallBack(subscription));
        subscriber.message("DELETED_DPS", "1000 cii.oldb:///a".getBytes());
        assertEquals("dpRemoved cii.oldb:///a", subscription.next());
    }

    @Test
    void pointMessagesReachSubscribersOnACluster() throws Exception {
        // A point built directly on a client whose only server is a cluster node must still get
        // its own writes back through the cluster's publish/subscribe.
        CiiOldbRedisServerInfo cluster = new CiiOldbRedisServerInfo(0, TestServers.HOST, TestServers.CLUSTER_PORTS[0],
                CiiOldbRedisClientType.CLUSTER);
        CiiOldbRedisMultiClient client = new CiiOldbRedisMultiClient(Collections.singletonList(cluster),
                Collections.emptyList(), cluster, new BigDataStorage("datapoints"));
        URI uri = URI.create("cii.oldb:///test/subscription/cluster");
        MdOldbNumber<Integer> metadata = new MdOldbNumber<>("clusterInt", "comment", 0, null, null, 0L, null, null, "");
        CiiOldbDataPointImp<Integer> point = new CiiOldbDataPointImp<>(uri, metadata, client, null);
        RecordingSubscription subscription = new RecordingSubscription();
        point.subscribe(subscription);
        new CiiOldbDataPointCalcWrapper<>(point).forceWrite(7, Instant.ofEpochMilli(7000), CiiOldbDpQuality.OK);
        assertEquals("newValue " + uri + " 7 OK 7000", subscription.next());
        client.close();
    }
}
