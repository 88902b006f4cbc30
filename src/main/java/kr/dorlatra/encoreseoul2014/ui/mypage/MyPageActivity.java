/*
 * Hub screen whose handlers each start another screen. Five of them open DisplaySavedActivity with
 * a different INDEX_ constant as KEY_TYPE, which selects the saved category it lists, and the
 * sixth opens SettingsActivity. Each handler takes a View, the signature Android requires for
 * methods named in a layout's android:onClick.
 */
package kr.dorlatra.encoreseoul2014.ui.mypage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import kr.dorlatra.encoreseoul2014.BaseActivity;
import kr.dorlatra.encoreseoul2014.R;

public class MyPageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mypage);
	}

	public void onSavedSessionClick(View view) {
		Intent intent = new Intent(this, DisplaySavedActivity.class);
		intent.putExtra(DisplaySavedActivity.KEY_TYPE,
				DisplaySavedActivity.INDEX_SESSION);
		startActivity(intent);
	}

	public void onSavedLectureClick(View view) {
		Intent intent = new Intent(this, DisplaySavedActivity.class);
		intent.putExtra(DisplaySavedActivity.KEY_TYPE,
				DisplaySavedActivity.INDEX_LECTURE);
		startActivity(intent);
	}

	public void onSavedFacultyClick(View view) {
		Intent intent = new Intent(this, DisplaySavedActivity.class);
		intent.putExtra(DisplaySavedActivity.KEY_TYPE,
				DisplaySavedActivity.INDEX_FACULTY);
		startActivity(intent);
	}

	/**
	 * Opens the saved sponsorships list through the same screen as the other saved categories.
	 */
	public void onSponsorshipClick(View view) {
		Intent intent = new Intent(this, DisplaySavedActivity.class);
		intent.putExtra(DisplaySavedActivity.KEY_TYPE,
				DisplaySavedActivity.INDEX_SPONSORSHIP);
		startActivity(intent);
	}

	/**
	 * Notes are read from shared preferences rather than SavedManager, but they are shown by the
	 * same list screen.
	 */
	public void onMyNotesClick(View view) {
		Intent intent = new Intent(this, DisplaySavedActivity.class);
		intent.putExtra(DisplaySavedActivity.KEY_TYPE,
				DisplaySavedActivity.INDEX_NOTES);
		startActivity(intent);
	}

	public void onSettingsClick(View view) {
		startActivity(new Intent(this, SettingsActivity.class));
	}

}
