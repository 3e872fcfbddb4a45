/*
 * Robolectric tests for M3u8Player. Each test first calls on() to build a fresh screen, two
 * arrangements and a player, then usually play() to generate the page. Checks cover the HTML and
 * CSS produced, orientation and which arrangement is visible, and the toast bridge. They also
 * cover Back's teardown, refusal of foreign keys in a built app, and a Tachfir round trip.
 */
package co.com.Caltavo.M3u8Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.HorizontalArrangement;
import com.google.appinventor.components.runtime.ReplForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class M3u8PlayerTest {
	private static final String LINK = "http://127.0.0.1:8080/live/index.m3u8";

	private Form form;
	private HorizontalArrangement menu;
	private HorizontalArrangement videoScreen;
	private M3u8Player player;

	/**
	 * Must run before play() or webView(), which read the fields it sets; calling it again per
	 * loop pass gives each case a new activity.
	 */
	private M3u8Player on(Class<? extends Form> screen) {
		form = Robolectric.buildActivity(screen).setup().get();
		menu = new HorizontalArrangement(form);
		videoScreen = new HorizontalArrangement(form);
		player = new M3u8Player(form);
		return player;
	}

	private WebView webView() {
		ViewGroup root = (ViewGroup) videoScreen.getView();
		// Null when the player added no view.
		return root.getChildCount() == 0 ? null : (WebView) root.getChildAt(0);
	}

	private String play(String link, String poster) {
		player.M3u8Player(videoScreen, link, poster, menu, videoScreen);
		// Only used where a page is expected; the refusal test calls M3u8Player directly because
		// no WebView exists there.
		return shadowOf(webView()).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void playsTheLinkInTheCompanion() {
		on(ReplForm.class);
		String page = play(LINK, "cover.png");
		// No space stands between the closing quote and type=, so the assertion pins the exact
		// generated markup.
		assertTrue(page.contains("src=\"" + LINK + "\"type=\"application/x-mpegURL\"></video><script"));
		assertTrue(page.contains("\"poster\": \"file:///android_asset/cover.png\""));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, form.getRequestedOrientation());
		assertEquals(View.GONE, menu.getView().getVisibility());
		assertEquals(View.VISIBLE, videoScreen.getView().getVisibility());
	}

	@Test
	public void playsTheOtherTypesTheCodeNames() {
		// Each pair is a file extension and the MIME type the page is expected to declare for it.
		String[][] types = {{"trailer.mp4", "video/mp4"}, {"trailer.webm", "video/webm"}, {"trailer.ogv", "video/ogg"}};
		for (String[] type : types) {
			on(ReplForm.class);
			String link = "http://127.0.0.1:8080/films/" + type[0];
			assertTrue(type[0], play(link, "cover.png").contains("src=\"" + link + "\"type=\"" + type[1] + "\"></video><script"));
		}
	}

	@Test
	public void theLookStandsInTheCss() {
		on(ReplForm.class);
		// Each value must reappear in the CSS, e.g. SizeBigButton(3.5f) as "font-size: 3.5em" and
		// RadiusBorderBigButton(13) as "border-radius: 13%".
		player.TopBigButton(11);
		player.LeftBigButton(12);
		player.ColorBigButton("#111111");
		player.SizeBigButton(3.5f);
		player.ColorBorderBigButton("#222222");
		player.RadiusBorderBigButton(13);
		player.SizeBorderBigButton(0.5f);
		player.SizeControlBar(14);
		player.ColorControlBar("#333333");
		player.ColorButtonControlBar("#444444");
		player.ColorLoading("#555555");
		String page = play(LINK, "cover.png");
		for (String css : new String[] {"top: 11%", "left: 12%", "background-color: #111111", "font-size: 3.5em",
				"border: 0.5em solid #222222", "border-radius: 13%", "font-size: 14px", "background-color: #333333 !important",
				"color: #444444", "border-color: #555555"}) {
			assertTrue(css, page.contains(css));
		}
	}

	@Test
	public void theOptionsStandInVideojs() {
		on(ReplForm.class);
		player.ShowControl(false);
		player.AutoPlay(true);
		player.Poster("front.png");
		// With an empty poster argument the page is expected to use the Poster property's file,
		// resolved under the app's assets.
		assertTrue(play(LINK, "").contains("{\"controls\": false, \"autoplay\": true, \"preload\": \"auto\" ,\"poster\": \"file:///android_asset/front.png\","));
	}

	@Test
	public void theEndOfTheVideoShowsAToast() {
		on(ReplForm.class);
		play(LINK, "cover.png");
		((M3u8Player.WebAppInterface) shadowOf(webView()).getJavascriptInterface("AndroidInterface")).showToast("fin");
		assertEquals("fin", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backRemovesAndDestroysThePlayer() {
		on(ReplForm.class);
		// before any play there is no player to stop
		player.Back(menu, videoScreen);
		play(LINK, "cover.png");
		WebView played = webView();
		player.Back(menu, videoScreen);
		// Back is expected to blank the page and destroy the WebView before removing it.
		assertEquals("", shadowOf(played).getLastLoadedUrl());
		assertTrue(shadowOf(played).wasDestroyCalled());
		assertNull(webView());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, form.getRequestedOrientation());
		assertEquals(View.VISIBLE, menu.getView().getVisibility());
		assertEquals(View.GONE, videoScreen.getView().getVisibility());
		play(LINK, "cover.png");
		// Exactly one child after a second play shows no stale view survives Back.
		assertEquals(1, ((ViewGroup) videoScreen.getView()).getChildCount());
	}

	@Test
	public void aBuiltAppRefusesKeysThatAreNotItsOwn() {
		// a blank key as App Inventor hands it over: a string it made, not the literal
		for (String key : new String[] {"Jane_Roe", "QUJDREVGR0g=", new String("")}) {
			// A plain Form, not the companion, so the key check applies.
			on(Form.class).a_Key(key);
			assertEquals(key, false, player.Validate());
			// After a failed Validate, playing must change nothing: no WebView, orientation still
			// unspecified, menu still visible.
			player.M3u8Player(videoScreen, LINK, "", menu, videoScreen);
			assertNull(key, webView());
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, form.getRequestedOrientation());
			assertEquals(View.VISIBLE, menu.getView().getVisibility());
		}
	}

	@Test
	public void tachfirGivesTheTextBackWithItsPasswordAlone() throws Exception {
		String secret = Tachfir.Encrypt("Hello video", "password1");
		assertEquals("Hello video", Tachfir.Decrypt(secret, "password1"));
		String other;
		try {
			// A wrong password may throw or yield other text; both pass, as the exception turns
			// into null.
			other = Tachfir.Decrypt(secret, "another1");
		} catch (Exception e) {
			other = null;
		}
		assertNotEquals("Hello video", other);
	}
}
