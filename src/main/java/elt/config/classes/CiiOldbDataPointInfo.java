/*
 * Describes one Oldb data point: its uri, the metadata instance and class names it uses, a server
 * alias, a data type group and the isSubscriptionNotificationOnly flag. The alias constructor
 * fills everything except the flag, which only its setter sets, and toString prints the whole
 * object as pretty JSON built from the getters.
 */
package elt.config.classes;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import elt.config.CiiConfigClass;
import elt.config.classes.meta.MdBool;
import elt.config.classes.meta.MdString;

public class CiiOldbDataPointInfo extends CiiConfigClass {

    private MdString uri;

    private MdString metaDataInstanceName;

    private MdString metaDataClassName;

    private MdString serverAlias;

    private MdString dataTypeGroup;

    private MdBool isSubscriptionNotificationOnly;
    public CiiOldbDataPointInfo() {
        super();
    }

    /**
     * isSubscriptionNotificationOnly is not a parameter here, so after this constructor it stays
     * null until its setter is called.
     */
    public CiiOldbDataPointInfo(String alias,
                              MdString uri,
                              MdString metaDataInstanceName,
                              MdString metaDataClassName,
                              MdString serverAlias,
                              MdString dataTypeGroup) {
        super(alias);
        this.uri = uri;
        this.metaDataInstanceName = metaDataInstanceName;
        this.metaDataClassName = metaDataClassName;
        this.serverAlias = serverAlias;
        this.dataTypeGroup = dataTypeGroup;
    }

    public MdString getUri() {
        return uri;
    }

    public void setUri(MdString uri) {
        this.uri = uri;
    }

    public MdString getMetaDataInstanceName() {
        return metaDataInstanceName;
    }

    public void setMetaDataInstanceName(MdString metaDataInstanceName) {
        this.metaDataInstanceName = metaDataInstanceName;
    }

    public MdString getMetaDataClassName() {
        return metaDataClassName;
    }

    public void setMetaDataClassName(MdString metaDataClassName) {
        this.metaDataClassName = metaDataClassName;
    }

    public MdString getServerAlias() {
        return serverAlias;
    }
    public MdString getDataTypeGroup() {
        return dataTypeGroup;
    }
    public void setServerAlias(MdString serverAlias) {
        this.serverAlias = serverAlias;
    }
    public void setDataTypeGroup(MdString dataTypeGroup) {
        this.dataTypeGroup = dataTypeGroup;
    }
    public void setIsSubscriptionNotificationOnly(MdBool isSubscriptionNotificationOnly) {
        this.isSubscriptionNotificationOnly = isSubscriptionNotificationOnly;
    }
    /**
     * Jackson names this property isSubscriptionNotificationOnly and keeps the is prefix, because
     * it strips only the get prefix from a getter that does not return boolean.
     */
    public MdBool getIsSubscriptionNotificationOnly() {
        return isSubscriptionNotificationOnly;
    }

    @Override
    public String toString()  {
        String objString = "";
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            // Unlike CiiOldbConfigClass, no property is ignored here, so every getter shows up,
            // null or not; a JsonProcessingException is printed to stderr and an empty string is
            // returned.
            objString = objectMapper.writer().withDefaultPrettyPrinter().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return objString;
    }
}
