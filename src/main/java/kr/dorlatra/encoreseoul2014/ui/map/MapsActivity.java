/*
 * Shows the main map page through BaseWebViewActivity and enables the WebView's built-in zoom
 * controls on that page.
 */
package kr.dorlatra.encoreseoul2014.ui.map;

import android.webkit.WebSettings;

import kr.dorlatra.encoreseoul2014.BaseWebViewActivity;

public class MapsActivity extends BaseWebViewActivity {
	@Override
	public String getUrl() {
		return "http://www.event.example/app2014/map/map.asp";
	}

	@Override
	public void updateSettings(WebSettings settings) {
		settings.setBuiltInZoomControls(true);
	}
}
