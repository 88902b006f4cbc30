/*
 * Shows a map page in BaseWebViewActivity's WebView and turns on the WebView's built-in zoom
 * controls for it.
 */
package kr.dorlatra.encoreseoul2014.ui.map;

import android.webkit.WebSettings;

import kr.dorlatra.encoreseoul2014.BaseWebViewActivity;

public class MapDetailsActivity extends BaseWebViewActivity {

	@Override
	public String getUrl() {
		return "http://www.event.example/app2014/map/map3.asp";
	}

	@Override
	public void updateSettings(WebSettings settings) {
		settings.setBuiltInZoomControls(true);
	}
}
