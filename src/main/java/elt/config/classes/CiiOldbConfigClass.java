/*
 * Holds a set of Oldb settings, each wrapped in a metadata type from the meta package: two Redis
 * server lists, pub/sub server info and pubSubHandlerProccesingInterval, two value size limits, an
 * expiry time for external Redis keys, and the location, endpoint, key pair and bucket name for
 * large storage. An instance is filled either all at once through the alias constructor or step by
 * step through the empty constructor and the setters, and it is read back through the getters. The
 * same getters decide what toString prints, because Jackson builds its JSON from them, with the
 * two large storage keys removed.
 */
package elt.config.classes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import elt.config.CiiConfigClass;
import elt.config.classes.meta.MdArray;
import elt.config.classes.meta.MdInt32;
import elt.config.classes.meta.MdString;
import elt.config.classes.meta.MdStringArray;

public class CiiOldbConfigClass  extends CiiConfigClass {
    private MdStringArray redisServers;

    private MdStringArray redisServersExternal;

    private MdString pubSubServerInfo;

    private MdInt32 pubSubHandlerProccesingInterval;

    private MdInt32 valueSizeLimitRedisExt;

    private MdInt32 valueSizeLimitHDFS;

    private MdInt32 extRedisKeyExpireTime;

    private MdString largeStorageLocation;

    private MdString largeStorageEndpoint;

    private MdString largeStorageAccessKey;

    private MdString largeStorageSecretKey;

    private MdString largeStorageBucketName;

    /**
     * Leaves every field null, so the setters are then the only way to fill it, and toString
     * prints null for any field still unset.
     */
    public CiiOldbConfigClass() {
        super();
    }

    /**
     * Passes alias to CiiConfigClass and stores each wrapper reference as given, so a wrapper the
     * caller changes later is changed here too; null arguments are accepted and kept.
     */
    public CiiOldbConfigClass(String alias,
                              MdStringArray redisServers,
                              MdStringArray redisServersExternal,
                              MdString pubSubServerInfo,
                              MdInt32 pubSubHandlerProccesingInterval,
                              MdInt32 valueSizeLimitRedisExt,
                              MdInt32 valueSizeLimitHDFS,
                              MdInt32 extRedisKeyExpireTime,
                              MdString largeStorageLocation,
                              MdString largeStorageEndpoint,
                              MdString largeStorageAccessKey,
                              MdString largeStorageSecretKey,
                              MdString largeStorageBucketName) {
        super(alias);
        this.redisServers=redisServers;
        this.redisServersExternal=redisServersExternal;
        this.pubSubServerInfo=pubSubServerInfo;
        this.pubSubHandlerProccesingInterval=pubSubHandlerProccesingInterval;
        this.valueSizeLimitRedisExt=valueSizeLimitRedisExt;
        this.valueSizeLimitHDFS=valueSizeLimitHDFS;
        this.extRedisKeyExpireTime=extRedisKeyExpireTime;
        this.largeStorageLocation=largeStorageLocation;
        this.largeStorageEndpoint=largeStorageEndpoint;
        this.largeStorageAccessKey=largeStorageAccessKey;
        this.largeStorageSecretKey=largeStorageSecretKey;
        this.largeStorageBucketName=largeStorageBucketName;
    }

    /**
     * Returns the stored MdStringArray through a raw MdArray cast, so callers see it as
     * MdArray<String> while setRedisServers takes an MdStringArray; the get and set types of this
     * property therefore differ.
     */
    public MdArray<String> getRedisServers() {
        return (MdArray) redisServers;
    }

    public void setRedisServers(MdStringArray redisServers) {
        this.redisServers = redisServers;
    }

    /**
     * Uses the same cast as getRedisServers, applied to the external server list.
     */
    public MdArray<String> getRedisServersExternal() {
        return (MdArray) redisServersExternal;
    }

    public void setRedisServersExternal(MdStringArray redisServersExternal) {
        this.redisServersExternal = redisServersExternal;
    }

    public MdString getPubSubServerInfo() {
        return pubSubServerInfo;
    }

    public void setPubSubServerInfo(MdString pubSubServerInfo) {
        this.pubSubServerInfo = pubSubServerInfo;
    }

    public MdInt32 getPubSubHandlerProccesingInterval() {
        return pubSubHandlerProccesingInterval;
    }

    public void setPubSubHandlerProccesingInterval(MdInt32 pubSubHandlerProccesingInterval) {
        this.pubSubHandlerProccesingInterval = pubSubHandlerProccesingInterval;
    }

    public MdInt32 getValueSizeLimitRedisExt() {
        return valueSizeLimitRedisExt;
    }

    public void setValueSizeLimitRedisExt(MdInt32 valueSizeLimitRedisExt) {
        this.valueSizeLimitRedisExt = valueSizeLimitRedisExt;
    }

    public MdInt32 getValueSizeLimitHDFS() {
        return valueSizeLimitHDFS;
    }

    public void setValueSizeLimitHDFS(MdInt32 valueSizeLimitHDFS) {
        this.valueSizeLimitHDFS = valueSizeLimitHDFS;
    }

    public MdInt32 getExtRedisKeyExpireTime() {
        return extRedisKeyExpireTime;
    }

    public void setExtRedisKeyExpireTime(MdInt32 extRedisKeyExpireTime) {
        this.extRedisKeyExpireTime = extRedisKeyExpireTime;
    }

    public MdString getLargeStorageLocation() {
        return largeStorageLocation;
    }

    public void setLargeStorageLocation(MdString largeStorageLocation) {
        this.largeStorageLocation = largeStorageLocation;
    }

    public MdString getLargeStorageEndpoint() {
        return largeStorageEndpoint;
    }

    public void setLargeStorageEndpoint(MdString largeStorageEndpoint) {
        this.largeStorageEndpoint = largeStorageEndpoint;
    }

    /**
     * Stays public and readable; only toString drops this key and the secret key from its output.
     */
    public MdString getLargeStorageAccessKey() {
        return largeStorageAccessKey;
    }

    public void setLargeStorageAccessKey(MdString largeStorageAccessKey) {
        this.largeStorageAccessKey = largeStorageAccessKey;
    }

    public MdString getLargeStorageSecretKey() {
        return largeStorageSecretKey;
    }

    public void setLargeStorageSecretKey(MdString largeStorageSecretKey) {
        this.largeStorageSecretKey = largeStorageSecretKey;
    }

    public MdString getLargeStorageBucketName() {
        return largeStorageBucketName;
    }

    public void setLargeStorageBucketName(MdString largeStorageBucketName) {
        this.largeStorageBucketName = largeStorageBucketName;
    }

    /**
     * Renders the object as pretty-printed JSON through Jackson, which reads properties from the
     * public getters, so adding a getter changes this output; the large storage access and secret
     * keys are left out. A JsonProcessingException is only printed to stderr, and an empty string
     * is returned instead of throwing.
     */
    @Override
    public String toString()  {
        String objString = "";
        // A new mapper is built on every call, so the ignore rule below belongs to this call alone
        // and no mapper state is shared between calls or threads.
        ObjectMapper objectMapper = new ObjectMapper();
        // The two key properties are ignored through a config override on this mapper rather than
        // through annotations, so other mappers that serialise this class still see them.
        objectMapper.configOverride(CiiOldbConfigClass.class).setIgnorals(
                JsonIgnoreProperties.Value.forIgnoredProperties("largeStorageAccessKey", "largeStorageSecretKey"));
        try {
            // Null fields appear as JSON null, because the mapper keeps Jackson's default of
            // including nulls.
            objString = objectMapper.writer().withDefaultPrettyPrinter().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return objString;
    }
}
