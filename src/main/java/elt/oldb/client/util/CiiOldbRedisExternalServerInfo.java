package elt.oldb.client.util;

import elt.oldb.client.redis.CiiOldbRedisClientType;

/**
 * An external server, where values too large for a record are kept, found by its alias. The OLDB
 * config keeps it as its toString(), "alias,host,port,type", and parse reads that back.
 */
public class CiiOldbRedisExternalServerInfo {
    private final String alias;
    private final String hostName;
    private final int port;
    private final CiiOldbRedisClientType type;

    public CiiOldbRedisExternalServerInfo(String alias, String hostName, int port, CiiOldbRedisClientType type) {
        this.alias = alias;
        this.hostName = hostName;
        this.port = port;
        this.type = type;
    }

    /**
     * @throws IllegalArgumentException when info is not of the form toString() gives
     */
    public static CiiOldbRedisExternalServerInfo parse(String info) {
        String[] fields = CiiOldbRedisServerInfo.fields(info);
        return new CiiOldbRedisExternalServerInfo(fields[0], fields[1], Integer.parseInt(fields[2]),
                CiiOldbRedisClientType.valueOf(fields[3]));
    }

    public String getAlias() {
        return alias;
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
        return alias + "," + hostName + "," + port + "," + type;
    }
}
