package elt.oldb.client.util;

public class CiiOldbTracingUtil {
	private CiiOldbTracingUtil() {
		// prevent instance creation
	}
}
