// Stand-in for MIT App Inventor (the host, served by no registry here): only what M3u8Player uses.
package com.google.appinventor.components.runtime;

import android.app.Activity;

/** The screen: an Activity that is its own container. */
public class Form extends Activity implements Component, ComponentContainer {
	public Activity $context() {
		return this;
	}

	public Form $form() {
		return this;
	}
}
