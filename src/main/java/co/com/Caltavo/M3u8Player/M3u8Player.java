/*
 * Plays a video link inside a WebView by building an HTML page that loads video.js from a CDN and
 * styles it from the designer properties. The property setters only store values. M3u8Player reads
 * them all at call time, passes a license check, writes the page into a new WebView, switches to
 * landscape and swaps which of two components is visible. Back undoes this by tearing the WebView
 * down on the UI thread and restoring portrait. The page reports playback end through a JavaScript
 * bridge that shows a toast.
 */
package co.com.Caltavo.M3u8Player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.common.PropertyTypeConstants;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.HorizontalArrangement;
import com.google.appinventor.components.runtime.ReplForm;
import com.google.appinventor.components.runtime.VisibleComponent;

import java.io.File;

/**
	* Non-visible extension that plays a video (HLS/m3u8) with video.js
	* inside a WebView placed in a HorizontalArrangement.
*/
@DesignerComponent(
	version = M3u8Player.VERSION,
	description = "",
	category = ComponentCategory.EXTENSION,
	nonVisible = true,
	iconName = "https://img2.lght.pics/PFV9.jpg")
@SimpleObject(external = true)
@UsesPermissions(permissionNames = "android.permission.INTERNET,android.permission.WRITE_EXTERNAL_STORAGE,android.permission.READ_EXTERNAL_STORAGE")
public class M3u8Player extends AndroidNonvisibleComponent implements Component {
    public static final int VERSION = 1;
    private static final String LOG_TAG = "M3u8Player";
    /**
     * Static, so the most recently constructed instance's Activity is the one every instance uses
     * for orientation changes and UI-thread posting.
     */
    private static Activity activity;

	/**
	 * Top and left positions of the big play button, written into the CSS as percentages of the
	 * player box.
	 */
	private int topBigButton = 50;
	private int leftBigButton = 50;
	private String colorBigButton = "#2B333F";
	/**
	 * Font size of the big play button in em; the border width below is also in em and the corner
	 * radius in percent.
	 */
	private float sizeBigButton = 2.5f;
	private String colorBorderBigButton = "#FFFFFF";
	private int radiusBorderBigButton = 20;
	private float sizeBorderBigButton = 0.06f;
	private Typeface font;
	/**
	 * Control bar font size, emitted in px.
	 */
	private int sizeControlBar = 10;
	private String colorControlBar = "#2B333F";
	private String colorButtonControlBar = "#FFFFFF";
	private String colorLoading = "#000000";
	private boolean showControl = true;
	private boolean autoPlay = false;
	private String poster = "";
	/**
	 * Text forms of showControl and autoPlay, pasted as JavaScript boolean literals into the
	 * videojs options.
	 */
	private String stringShowControl = "true";
	private String stringAutoPlay = "false";
	/**
	 * Extensions matched case-insensitively as substrings of the link to choose the source MIME
	 * type.
	 */
	private String mp4Type = ".MP4";
	private String m3u8Type = ".M3U8";
	private String webmType = ".WEBM";
	private String ogvType = ".OGV";
	/**
	 * Holds the page text up to the source tag's open type attribute; the MIME type and the
	 * closing markup in fin are appended to it later.
	 */
	private String content = "";
	private String type = "";
	private String fin = "";
	private WebView webView;
	private LinearLayout.LayoutParams params;
	private ViewGroup rootView;
	private File file;
	private Context context;
	// licencia
	public String license = "Jane_Roe";
	private boolean isRepl;
	private ComponentContainer container;

    /**
		* Creates a new component.
		*
		* @param componentContainer the container that this component will be placed in
	*/
    public M3u8Player(ComponentContainer componentContainer) {
        // A ReplForm means the app is running in the live companion, which lets Validate skip the
        // license check.
        super(componentContainer.$form());
        if (form instanceof ReplForm) {
            isRepl = true;
		}
		container = componentContainer;
		context = componentContainer.$context();
		// Assumes the component's context is an Activity, since the cast throws otherwise.
		activity = (Activity) context;
		Log.d("Acme-Ext", "M3u8Player");
	}

	/**
	 * Does nothing unless Validate passes. The settings are read now, so property changes made
	 * later only take effect on the next call.
	 */
	@SimpleFunction(description = "M3u8Player")
	public void M3u8Player(HorizontalArrangement rootView, String link, String poster, VisibleComponent hiddenComponent, VisibleComponent videoComponent) {
		if (!Validate()) return;
		this.rootView = (ViewGroup) rootView.getView();
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// A fresh WebView is created on each call and added to rootView; earlier ones stay until
		// Back removes the current one.
		webView = new WebView(context);
		webView.setLayoutParams(params);
		if (showControl) {
			stringShowControl = "true";
		} else {
			stringShowControl = "false";
		}
		if (autoPlay) {
			stringAutoPlay = "true";
		} else {
			stringAutoPlay = "false";
		}
		// An empty poster argument keeps the Poster property value; a non-empty one replaces that
		// property for later calls too.
		if (!poster.isEmpty()) {
			this.poster = poster;
		}
		file = new File("/mnt/sdcard/AppInventor/assets/" + this.poster);
		if (file.exists()) {
			poster = "file:///mnt/sdcard/AppInventor/assets/" + this.poster;
		} else {
			poster = "file:///android_asset/" + this.poster;
		}
		// CSS and player options are spliced in as raw text, so colors must be valid CSS values
		// such as "#2B333F".
		content = "<html><head><meta charset=utf-8  name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" /><title>M3u8Player</title>  <link href=\"https://unpkg.com/video.js@5.16.0/dist/video-js.css\" rel=\"stylesheet\">" +
			"  <script src=\"https://unpkg.com/video.js@5.16.0/dist/video.js\"></script>" +
			"  <script src=\"https://unpkg.com/videojs-contrib-hls@4.1.1/dist/videojs-contrib-hls.js\"></script>" +
			"  <style>" +
			"html,body{" +
			"    width: 100% !important;" +
			"    height: 100% !important;" +
			"    margin: 0;" +
			"    padding: 0;" +
			"}" +
			".fullwidth{" +
			"    width:100% !important;" +
			"    height: 100% !important;" +
			"}" +
			"\t.video-js .vjs-big-play-button {" +
			"\t\ttop: "
			+ topBigButton + "%;" +
			"\t\tleft: " + leftBigButton + "%;" +
			"\t\tmargin-left: -1.5em;" +
			"\t\tmargin-top: -1em" +
			"\t}" +
			"\t.video-js .vjs-big-play-button {" +
			"\t\tbackground-color: " + colorBigButton + ";" +
			"\t\tfont-size: " + sizeBigButton + "em;" +
			"\t\tborder: " + sizeBorderBigButton + "em solid " + colorBorderBigButton + ";" +
			"\t\tborder-radius: " + radiusBorderBigButton + "%;" +
			"\t\theight: 2em !important;" +
			"\t\tline-height: 2em !important;" +
			"\t\tmargin-top: -1em !important" +
			"\t}" +
			"\t.video-js .vjs-control-bar {" +
			"\t\tbackground-color: " + colorControlBar + " !important;" +
			"\t\tcolor: " + colorButtonControlBar + ";" +
			"\t\tfont-size: " + sizeControlBar + "px" +
			"\t  }" +
			"\t.video-js .vjs-loading-spinner {" +
			"\t\tborder-color: " + colorLoading + ";" +
			"\t}" +
			".vjs-fullscreen-control { display:none!important; }" +
			"</style> " +
			"</head>" +
			"<body>" +
			"<div class='fullwidth'>" +
			"<video id=\"my_video\" class=\"video-js vjs-fullscreen vjs-big-play-centered\" data-setup='{\"controls\": true,\"preload\": \"auto\"}'>" +
			"<source id=\"srcVideo\" src=\"" + link + "\"type=\"";
			type = "application/x-mpegURL";
		// Closes the video tag and starts video.js with the controls, autoplay and poster options.
		// On the ended event it calls AndroidInterface.showToast, which reaches WebAppInterface
		// below.
		fin = "\"></video>" +
			"<script type=\"text/javascript\">" +
			"var Player = videojs(\"my_video\", {" +
			"\"controls\": " + stringShowControl + ", " +
			"\"autoplay\": " + stringAutoPlay + ", " +
			"\"preload\": \"auto\" ," +
			"\"poster\": \"" + poster + "\"," +
			"});" +
			"document.getElementById(\"my_video\").load();" +
			"</script>" +
			"<script type='text/javascript'>" +
			"var video = videojs('my_video').ready(function(){" +
			"var player = this;" +
			"player.on('ended', function() {" +
			"AndroidInterface.showToast('fin');" +
			"});" +
			"});" +
			"</script>" +
			"</div>" +
			"</body>" +
			"</html>";

		if (link.toUpperCase().contains(m3u8Type.toUpperCase())) {
			content += "application/x-mpegURL" + fin;
		} else if (link.toUpperCase().contains(mp4Type.toUpperCase())) {
			content += "video/mp4" + fin;
		} else if (link.toUpperCase().contains(webmType.toUpperCase())) {
			content += "video/webm" + fin;
		} else if (link.toUpperCase().contains(ogvType.toUpperCase())) {
			content += "video/ogg" + fin;
		}
		// JavaScript must be on for video.js and the bridge to run; the WebChromeClient is what
		// WebView uses to support HTML5 video.
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setAppCacheEnabled(true);
		webView.setInitialScale(0);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		// The user-gesture setting exists only from API 17; turning it off lets the autoplay
		// option start without a tap.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		// A null base URL means the page's relative references have no origin; the CDN scripts and
		// file URLs are all absolute.
		webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                // Registers the bridge under the name the page script calls.
                webView.addJavascriptInterface(new WebAppInterface(context), "AndroidInterface");
		// Orientation and visibility switch at once, before the player loads; the two components
		// must be Android view components or the casts throw.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		((AndroidViewComponent) hiddenComponent).getView().setVisibility(View.GONE);
		((AndroidViewComponent) videoComponent).getView().setVisibility(View.VISIBLE);

		this.rootView.addView(webView);
	}

	/**
	 * Also license-gated. The WebView teardown is posted to the UI thread, while the orientation
	 * and visibility changes run right away on the calling thread.
	 */
	@SimpleFunction(description = "back ")
	public void Back(VisibleComponent hiddenComponent, VisibleComponent videoComponent)
	{
		if (!Validate()) return;
		activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (webView != null) {
						// Loading an empty URL before removal and destroy releases the current
						// page.
						webView.loadUrl("");
						rootView.removeView(webView);
						webView.destroy();
						// Clearing the field makes a repeated Back, or a Back before any playback,
						// skip the teardown.
						webView = null;
					}
				}
		});
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		((AndroidViewComponent) hiddenComponent).getView().setVisibility(View.VISIBLE);
		((AndroidViewComponent) videoComponent).getView().setVisibility(View.GONE);

	}

	/**
	 * Like every setter below, this only stores the value for the next M3u8Player call and does
	 * not restyle a page already shown.
	 */
	@DesignerProperty(editorType = PropertyTypeConstants.PROPERTY_TYPE_NON_NEGATIVE_INTEGER, defaultValue = "50")
	@SimpleProperty(description = "Set top margin big button")
	public void TopBigButton(int topBigButton) {
		this.topBigButton = topBigButton;
	}

	@DesignerProperty(editorType = PropertyTypeConstants.PROPERTY_TYPE_NON_NEGATIVE_INTEGER, defaultValue = "50")
	@SimpleProperty(description = "Set left margin big button")
	public void LeftBigButton(int leftBigButton) {
		this.leftBigButton = leftBigButton;
	}

	@DesignerProperty(editorType = PropertyTypeConstants.PROPERTY_TYPE_STRING, defaultValue = "#2B333F")
	@SimpleProperty(description = "Set color big button")
	public void ColorBigButton(String colorBigButton) {
		this.colorBigButton = colorBigButton;
	}

	@DesignerProperty(editorType = PropertyTypeConstants.PROPERTY_TYPE_NON_NEGATIVE_FLOAT, defaultValue = "2.5")
	@SimpleProperty(description = "Set the size big button ")
	public void SizeBigButton(float sizeBigButton) {
		this.sizeBigButton = sizeBigButton;
	}

	@DesignerProperty(editorType = PropertyTypeConstants.PROPERTY_TYPE_STRING, defaultValue = "#FFFFFF")
	@SimpleProperty(description = "Set color border big button")
	public void ColorBorderBigButton(String colorBorderBigButton) {
		this.colorBorderBigButton = colorBorderBigButton;
	}

	@DesignerProperty(editorType = PropertyTypeConstants.PROPERTY_TYPE_NON_NEGATIVE_INTEGER, defaultValue = "20")
	@SimpleProperty(description = "Set radius border big button")
	public void RadiusBorderBigButton(int radiusBorderBigButton) {
		this.radiusBorderBigButton = radiusBorderBigButton;
	}

	@DesignerProperty(editorType = PropertyTypeConstants.PROPERTY_TYPE_NON_NEGATIVE_FLOAT, defaultValue = "0.06")
	@SimpleProperty(description = "Set the size border big button ")
	public void SizeBorderBigButton(float sizeBorderBigButton) {
		this.sizeBorderBigButton = sizeBorderBigButton;
	}

	@DesignerProperty(editorType = PropertyTypeConstants.PROPERTY_TYPE_NON_NEGATIVE_INTEGER, defaultValue = "10")
	@SimpleProperty(description = "Set size controle bar")
	public void SizeControlBar(int sizeControlBar) {
		this.sizeControlBar = sizeControlBar;
	}


	@DesignerProperty(editorType = PropertyTypeConstants.PROPERTY_TYPE_STRING, defaultValue = "#2B333F")
	@SimpleProperty(description = "Set color control bar")
	public void ColorControlBar(String colorControlBar) {
		this.colorControlBar = colorControlBar;
	}


	@DesignerProperty(editorType = PropertyTypeConstants.PROPERTY_TYPE_STRING, defaultValue = "#FFFFFF")
	@SimpleProperty(description = "Set color button control bar")
	public void ColorButtonControlBar(String colorButtonControlBar) {
		this.colorButtonControlBar = colorButtonControlBar;
	}


	@DesignerProperty(editorType = PropertyTypeConstants.PROPERTY_TYPE_STRING, defaultValue = "#000000")
	@SimpleProperty(description = "Set color loading spinner")
	public void ColorLoading(String colorLoading) {
		this.colorLoading = colorLoading;
	}

	@DesignerProperty(editorType = PropertyTypeConstants.PROPERTY_TYPE_BOOLEAN, defaultValue = "True")
	@SimpleProperty(description = "Show control",userVisible=true)
	public void ShowControl(boolean showControl) {
		this.showControl = showControl;
	}

	@DesignerProperty(editorType = PropertyTypeConstants.PROPERTY_TYPE_BOOLEAN, defaultValue = "False")
	@SimpleProperty(description = "set auto play",userVisible=true)
	public void AutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	@DesignerProperty(editorType = PropertyTypeConstants.PROPERTY_TYPE_STRING, defaultValue = "")
	@SimpleProperty(description = "Set image poster")
	public void Poster(String poster) {
		this.poster = poster;
	}

	/**
	 * The license text that Validate decrypts and compares with the app's package name.
	 */
	@DesignerProperty(defaultValue = "Jane_Roe", editorType = "String")
	@SimpleProperty
	public void a_Key(String key) {
		this.license = key;
	}


	/**
	 * Returns the app's package name, or an empty string if the lookup throws.
	 */
	public String UserName() {
		String result = "";
		try {
			result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;

		} catch (Exception e) {

		}
		return result;
	}

	public class WebAppInterface {

		public Context mContext;

		WebAppInterface(Context c) {
			mContext = c;
		}
		@JavascriptInterface
		public void showToast(String toast) {
	    	Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Always true in the companion. Elsewhere it decrypts the license and accepts when the
	 * upper-cased package name contains the upper-cased result, so "example" matches
	 * "com.example.myapp". An empty result or any exception gives false.
	 */
	public boolean Validate() {


		boolean result = false;
		try {
			if (isRepl) {
				result = true;
			} else {
				String user = Tachfir.Decrypt(license, "LICENSE_PASSWORD_PLACEHOLDER");
				if (user.isEmpty()) {
					result = false;
				} else {
					String Buyer = UserName().toUpperCase();
					user = user.toUpperCase();
					result = Buyer.contains(user);
				}

			}
		} catch (Exception e) { }

        return result;
    }

}
