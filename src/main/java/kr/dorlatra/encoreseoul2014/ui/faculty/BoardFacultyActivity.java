/*
 * Shows a fixed faculty member list page in the web view provided by BaseWebViewActivity, under
 * the action bar title Faculty.
 */
package kr.dorlatra.encoreseoul2014.ui.faculty;

import android.os.Bundle;
import android.webkit.WebSettings;

import kr.dorlatra.encoreseoul2014.BaseWebViewActivity;

public class BoardFacultyActivity extends BaseWebViewActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setTitle("Faculty");
  }

  @Override
  public String getUrl() {
    return "http://festival-host.example/app2014/faculty/member_list.asp";
  }

  /**
   * Left empty, so the base class's web view settings are used unchanged.
   */
  @Override
  public void updateSettings(WebSettings settings) {
  }
}
