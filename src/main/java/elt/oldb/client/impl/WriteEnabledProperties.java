/*
 * Holds the config file path, section and key for the calc write-enable setting, plus two volatile
 * flags for it.
 */
package elt.oldb.client.impl;

public class WriteEnabledProperties {
	public static final String PATH_TO_CONFIG_INI = "etc/oldb/client/config.ini";
	public static final String WRITE_EANBLE_SECTION = "DP_WRITE";
	public static final String WRITE_ENABLE_PROPERTY_NAME = "calcWriteEnabled";
	
	protected static volatile boolean writeEnabled = true;
	public static volatile Boolean calcWriteEnabled;
	
}
