// Stand-in for MIT App Inventor (the host, served by no registry here): only what M3u8Player uses.
package com.google.appinventor.components.common;

public class PropertyTypeConstants {
	public static final String PROPERTY_TYPE_NON_NEGATIVE_INTEGER = "non_negative_integer";
	public static final String PROPERTY_TYPE_STRING = "string";
	public static final String PROPERTY_TYPE_NON_NEGATIVE_FLOAT = "non_negative_float";
	public static final String PROPERTY_TYPE_BOOLEAN = "boolean";
}
