/*
 * Runs the M3u8Player extension once under Robolectric, driven by system properties, and prints
 * what it did to the screen. run() builds a screen, two arrangements and the player, then applies
 * designer properties and plays the link. It then fires the page's end-of-video handler and calls
 * Back, printing the page, orientation and arrangement visibility at each stage. The helper
 * screen() reads the fields that run() fills, so it only works after run() has assigned them.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import co.com.Caltavo.M3u8Player.M3u8Player;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.HorizontalArrangement;
import com.google.appinventor.components.runtime.ReplForm;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
	* The start: does App Inventor's part for one screen.
	* mvn -q test -Dtest=Screen1 -Dlink=URL [-Dposter=NAME] [-Dkey=KEY] [-DName=value ...]
*/
@RunWith(RobolectricTestRunner.class)
public class Screen1 {
	/**
	 * Kept as fields rather than locals so that screen() can report on them.
	 */
	private Form form;
	private HorizontalArrangement menu;
	private HorizontalArrangement videoScreen;

	@Test
	public void run() throws Exception {
		String key = System.getProperty("key");
		// the companion by default, a built app when a key is given
		Class<? extends Form> screen = key == null ? ReplForm.class : Form.class;
		form = Robolectric.buildActivity(screen).setup().get();
		menu = new HorizontalArrangement(form);
		videoScreen = new HorizontalArrangement(form);
		M3u8Player player = new M3u8Player(form);
		if (key != null) {
			player.a_Key(key);
		}
		// the designer's properties
		for (Method setter : M3u8Player.class.getMethods()) {
			// Each setter is matched by a property of exactly its name, so -DAutoPlay=true ends up
			// as AutoPlay(true).
			String value = System.getProperty(setter.getName());
			// Only setters marked @DesignerProperty are called, so an unannotated method that
			// shares a property's name is skipped.
			if (value == null || !setter.isAnnotationPresent(DesignerProperty.class)) {
				continue;
			}
			// The text is converted to the first parameter's type: int via Integer.valueOf, which
			// throws on non-digits. Float goes through Float.valueOf, so -DSizeBigButton=3.5
			// becomes 3.5f. Boolean.valueOf gives false for anything but "true" in any case, and
			// other types get the raw String.
			Class<?> type = setter.getParameterTypes()[0];
			setter.invoke(player, type == int.class ? Integer.valueOf(value) : type == float.class ? Float.valueOf(value)
				: type == boolean.class ? (Object) Boolean.valueOf(value) : value);
		}

		// videoScreen is both the container and the arrangement to show; without -Dposter the
		// poster is the empty string.
		player.M3u8Player(videoScreen, System.getProperty("link"), System.getProperty("poster", ""), menu, videoScreen);
		ViewGroup root = (ViewGroup) videoScreen.getView();
		// The player's WebView is looked for as the first child; no child means it added none, as
		// when a key fails Validate in the tests.
		WebView webView = root.getChildCount() > 0 ? (WebView) root.getChildAt(0) : null;
		// The shadow records the HTML handed to loadDataWithBaseURL, which is the generated player
		// page.
		System.out.println("page: " + (webView == null ? "none" : shadowOf(webView).getLastLoadDataWithBaseURL().data));
		System.out.println(screen());
		if (webView != null) {
			// the page's 'ended' handler
			((M3u8Player.WebAppInterface) shadowOf(webView).getJavascriptInterface("AndroidInterface")).showToast("fin");
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}

		player.Back(menu, videoScreen);
		// Shows whether Back loaded a last URL and destroyed the WebView before detaching it.
		System.out.println("after Back: url " + (webView == null ? "none" : "\"" + shadowOf(webView).getLastLoadedUrl() + "\", destroyed: " + shadowOf(webView).wasDestroyCalled()) + ", " + screen());
	}

	private String screen() {
		int orientation = form.getRequestedOrientation();
		// Any orientation other than landscape or portrait prints as "unspecified".
		return "orientation: " + (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "landscape"
			: orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "portrait" : "unspecified")
			+ ", Menu: " + shown(menu) + ", VideoScreen: " + shown(videoScreen);
	}

	private static String shown(HorizontalArrangement arrangement) {
		// INVISIBLE is also reported as "gone", since only VISIBLE counts as shown.
		return arrangement.getView().getVisibility() == View.VISIBLE ? "visible" : "gone";
	}
}
