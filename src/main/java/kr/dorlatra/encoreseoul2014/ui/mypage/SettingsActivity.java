/*
 * Shows six notification checkboxes and keeps each one in step with a boolean in the private
 * SharedPreferences file named by PREF_NAME. initUI loads every stored value into its box before
 * any listener is attached. onCheckedChanged then writes each toggle back under the key that
 * matches the box's view id.
 */
package kr.dorlatra.encoreseoul2014.ui.mypage;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import kr.dorlatra.encoreseoul2014.BaseActivity;
import kr.dorlatra.encoreseoul2014.R;

public class SettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Any code reading these settings must use this file name and the same keys.
	 */
	public static final String PREF_NAME = "encoreseoul.pref";
	public static final String PREF_PUSH = "pref_push";
	public static final String PREF_SOUND = "pref_sound";
	public static final String PREF_VIBRATION = "pref_vibration";
	public static final String PREF_SESSION = "pref_session";
	public static final String PREF_LECTURE = "pref_lecture";
	public static final String PREF_NEWS = "pref_news";

	private CheckBox push;
	private CheckBox sound;
	private CheckBox vibration;
	private CheckBox session;
	private CheckBox lecture;
	private CheckBox news;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		initUI();
	}

	private void initUI() {
		push = (CheckBox) findViewById(R.id.push);
		updateView(PREF_PUSH, push);
		sound = (CheckBox) findViewById(R.id.sound);
		updateView(PREF_SOUND, sound);
		vibration = (CheckBox) findViewById(R.id.vibration);
		updateView(PREF_VIBRATION, vibration);
		session = (CheckBox) findViewById(R.id.session);
		updateView(PREF_SESSION, session);
		lecture = (CheckBox) findViewById(R.id.lecture);
		updateView(PREF_LECTURE, lecture);
		news = (CheckBox) findViewById(R.id.news);
		updateView(PREF_NEWS, news);

		// Listeners are attached only after every box holds its stored value, so the setChecked
		// calls in updateView are not written back.
		push.setOnCheckedChangeListener(this);
		vibration.setOnCheckedChangeListener(this);
		sound.setOnCheckedChangeListener(this);
		session.setOnCheckedChangeListener(this);
		lecture.setOnCheckedChangeListener(this);
		news.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each view id maps to exactly one key; a view id not listed here is ignored.
		switch (buttonView.getId()) {
		case R.id.push:
			updatePreference(PREF_PUSH, isChecked);
			break;
		case R.id.sound:
			updatePreference(PREF_SOUND, isChecked);
			break;
		case R.id.vibration:
			updatePreference(PREF_VIBRATION, isChecked);
			break;
		case R.id.session:
			updatePreference(PREF_SESSION, isChecked);
			break;
		case R.id.lecture:
			updatePreference(PREF_LECTURE, isChecked);
			break;
		case R.id.news:
			updatePreference(PREF_NEWS, isChecked);
			break;
		}

	}

	private void updatePreference(String key, boolean value) {
		// apply saves in the background without blocking the UI thread.
		getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit().putBoolean(key, value).apply();
	}

	private void updateView(String key, CheckBox checkBox) {
		// A key never written reads as true, so every option starts enabled until the user turns
		// it off.
		checkBox.setChecked(getSharedPreferences(PREF_NAME, MODE_PRIVATE).getBoolean(key, true));
	}

}
