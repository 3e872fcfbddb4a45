// Stand-in for MIT App Inventor (the host, served by no registry here): only what M3u8Player uses.
package com.google.appinventor.components.annotations;

import com.google.appinventor.components.common.ComponentCategory;

public @interface DesignerComponent {
	int version();
	String description();
	ComponentCategory category();
	boolean nonVisible();
	String iconName();
}
