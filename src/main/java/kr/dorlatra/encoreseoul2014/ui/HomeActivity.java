/*
 * Home screen that routes each menu button to its own screen. Every handler builds an explicit
 * Intent for one target activity and starts it, leaving this activity on the back stack. Two
 * handlers open the same sessions screen and differ only in a boolean extra, and the search entry
 * adds a launch flag.
 */
package kr.dorlatra.encoreseoul2014.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.ui.faculty.FacultyMenuActivity;
import kr.dorlatra.encoreseoul2014.ui.information.InformationActivity;
import kr.dorlatra.encoreseoul2014.ui.map.MapsActivity;
import kr.dorlatra.encoreseoul2014.ui.mypage.MyPageActivity;
import kr.dorlatra.encoreseoul2014.ui.notice.NoticeActivity;
import kr.dorlatra.encoreseoul2014.ui.search.SearchActivity;
import kr.dorlatra.encoreseoul2014.ui.sessions.SessionsActivity;
import kr.dorlatra.encoreseoul2014.ui.sponsorship.SponsorshipActivity;

public class HomeActivity extends ActionBarActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_home);
  }

  /**
   * Public methods that take a single View match the signature Android requires for handlers named
   * by a layout's android:onClick attribute.
   */
  public void onEncoreNowClick(View view) {
    Intent intent = new Intent(this, SessionsActivity.class);
    // true selects the Encore Now mode of SessionsActivity; onProgramClick opens the same activity
    // with false.
    intent.putExtra(SessionsActivity.KEY_IS_ENCORE_NOW, true);
    startActivity(intent);
  }

  public void onProgramClick(View view) {
    Intent intent = new Intent(this, SessionsActivity.class);
    intent.putExtra(SessionsActivity.KEY_IS_ENCORE_NOW, false);
    startActivity(intent);
  }

  public void onFacultyClick(View view) {
    Intent intent = new Intent(this, FacultyMenuActivity.class);
    startActivity(intent);
  }

  public void onInformationClick(View view) {
    startActivity(new Intent(this, InformationActivity.class));
  }
  
  public void onMapClick(View view) {
    startActivity(new Intent(this, MapsActivity.class));
  }
  
  public void onNoticeClick(View view) {
    startActivity(new Intent(this, NoticeActivity.class));
  }
  
  public void onSponsorshipClick(View view) {
    startActivity(new Intent(this, SponsorshipActivity.class));
  }
  
  public void onMyPageClick(View view) {
    startActivity(new Intent(this, MyPageActivity.class));
  }
  
  public void onSearchClick(View view) {
    Intent intent = new Intent(this, SearchActivity.class);
    // With SINGLE_TOP, if SearchActivity is already at the top of the task, that instance receives
    // the intent through onNewIntent and no second copy is stacked.
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
  }
}
