// Stand-in for MIT App Inventor (the host, served by no registry here): only what M3u8Player uses.
package com.google.appinventor.components.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DesignerProperty {
	String editorType();
	String defaultValue();
}
