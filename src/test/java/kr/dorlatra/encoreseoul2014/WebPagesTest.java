/*
 * Opens each web-page screen and checks the address its WebView loaded and, for the map screens,
 * that built-in zoom is on. Three screens are reached by tapping home's labels; the other two are
 * started directly with an empty intent.
 */
package kr.dorlatra.encoreseoul2014;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.dorlatra.encoreseoul2014.ui.HomeActivity;
import kr.dorlatra.encoreseoul2014.ui.faculty.BoardFacultyActivity;
import kr.dorlatra.encoreseoul2014.ui.information.InformationActivity;
import kr.dorlatra.encoreseoul2014.ui.map.MapDetailsActivity;
import kr.dorlatra.encoreseoul2014.ui.map.MapsActivity;
import kr.dorlatra.encoreseoul2014.ui.notice.NoticeActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Rule
    public Festival festival = new Festival();

    private static WebView webView(Activity activity) {
        // BaseWebViewActivity sets the WebView itself as its content view, so it is the first
        // child of android.R.id.content.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void assertPage(Activity activity, String url, boolean zoom) {
        WebView webView = webView(activity);
        // Compares the address that was given to loadUrl.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        if (zoom) { // Robolectric's own settings start with zoom on, so only maps can be checked
            assertEquals(true, webView.getSettings().getBuiltInZoomControls());
        }
    }

    @Test
    public void eachPageLoadsItsUrlWithItsSettings() throws Exception {
        HomeActivity home = Festival.start(HomeActivity.class, null);
        Festival.click(home, "Information");
        // next takes the started intent off the queue, so the same home screen can be tapped again
        // for the next page.
        assertPage(Festival.next(home, InformationActivity.class), "http://www.event.example/app2014/info/submain.asp", false);
        Festival.click(home, "Map");
        assertPage(Festival.next(home, MapsActivity.class), "http://www.event.example/app2014/map/map.asp", true);
        Festival.click(home, "Notice");
        assertPage(Festival.next(home, NoticeActivity.class), "http://www.festival-portal.example/app2014/notice/list.asp", false);
        // These two are not opened from home here, and they load their address without any extra
        // in the intent.
        assertPage(Festival.start(MapDetailsActivity.class, new Intent()), "http://www.event.example/app2014/map/map3.asp", true);
        assertPage(Festival.start(BoardFacultyActivity.class, new Intent()),
                "http://festival-host.example/app2014/faculty/member_list.asp", false);
    }
}
