// Stand-in for MIT App Inventor (the host, served by no registry here): only what M3u8Player uses.
package com.google.appinventor.components.runtime;

import android.view.View;
import android.widget.LinearLayout;

public class HorizontalArrangement extends AndroidViewComponent {
	private final LinearLayout view;

	public HorizontalArrangement(ComponentContainer container) {
		view = new LinearLayout(container.$context());
		view.setOrientation(LinearLayout.HORIZONTAL);
	}

	@Override
	public View getView() {
		return view;
	}
}
