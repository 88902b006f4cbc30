/*
 * Supplies BaseWebViewActivity with the notice-list page URL and makes no changes to the WebView
 * settings.
 */
package kr.dorlatra.encoreseoul2014.ui.notice;

import android.webkit.WebSettings;

import kr.dorlatra.encoreseoul2014.BaseWebViewActivity;

public class NoticeActivity extends BaseWebViewActivity {

	@Override
	public String getUrl() {
		return "http://www.festival-portal.example/app2014/notice/list.asp";
	}

	@Override
	public void updateSettings(WebSettings settings) {
	}

}
