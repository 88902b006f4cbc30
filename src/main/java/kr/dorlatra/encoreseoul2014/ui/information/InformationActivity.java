/*
 * Web screen that gives BaseWebViewActivity the information page's address and leaves its WebView
 * settings untouched.
 */
package kr.dorlatra.encoreseoul2014.ui.information;

import android.webkit.WebSettings;

import kr.dorlatra.encoreseoul2014.BaseWebViewActivity;

public class InformationActivity extends BaseWebViewActivity {
	@Override
	public String getUrl() {
		return "http://www.event.example/app2014/info/submain.asp";
	}

	@Override
	public void updateSettings(WebSettings settings) {
	}
}
