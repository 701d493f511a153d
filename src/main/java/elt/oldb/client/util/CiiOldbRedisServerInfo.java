package elt.oldb.client.util;

import elt.oldb.client.redis.CiiOldbRedisClientType;

/**
 * A data or pub/sub server. The OLDB config keeps it as its toString(), "order,host,port,type",
 * and parse reads that back.
 */
public class CiiOldbRedisServerInfo {
    private final long order;
    private final String hostName;
    private final int port;
    private final CiiOldbRedisClientType type;

    public CiiOldbRedisServerInfo(long order, String hostName, int port, CiiOldbRedisClientType type) {
        this.order = order;
        this.hostName = hostName;
        this.port = port;
        this.type = type;
    }

    /**
     * @throws IllegalArgumentException when info is not of the form toString() gives
     */
    public static CiiOldbRedisServerInfo parse(String info) {
        String[] fields = fields(info);
        return new CiiOldbRedisServerInfo(Long.parseLong(fields[0]), fields[1], Integer.parseInt(fields[2]),
                CiiOldbRedisClientType.valueOf(fields[3]));
    }

    /** Splits "a,b,port,type" into its four fields. */
    static String[] fields(String info) {
        String[] fields = CiiOldbStringUtil.split(info, ',');
        if (fields.length != 4) {
            throw new IllegalArgumentException("Expected four comma-separated fields in server info " + info);
        }
        return fields;
    }

    /** Position of the server among the data servers; the hash of a point's URI picks one. */
    public Long getOrder() {
        return order;
    }

    public String getHostName() {
        return hostName;
    }

    public int getPort() {
        return port;
    }

    public CiiOldbRedisClientType getType() {
        return type;
    }

    @Override
    public String toString() {
        return order + "," + hostName + "," + port + "," + type;
    }
}
