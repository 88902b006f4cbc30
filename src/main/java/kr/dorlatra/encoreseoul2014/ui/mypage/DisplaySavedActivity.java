/*
 * Lists one category of the user's saved items, chosen by the KEY_TYPE extra and kept across
 * recreation in the saved bundle. On every resume, InitTask rebuilds the list off the main thread.
 * It reads saved ids from SavedManager, or the "memo#" keys in the default shared preferences for
 * notes, then looks each item up through the application object and wraps the results in a
 * category-specific adapter. onPostExecute either shows the list and installs that adapter as its
 * click listener, or shows a per-category empty message when no adapter was built.
 */
package kr.dorlatra.encoreseoul2014.ui.mypage;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.dorlatra.encoreseoul2014.BaseActivity;
import kr.dorlatra.encoreseoul2014.EncoreSeoul;
import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.model.Lecture;
import kr.dorlatra.encoreseoul2014.model.Session;
import kr.dorlatra.encoreseoul2014.model.SessionView;
import kr.dorlatra.encoreseoul2014.model.Speaker;
import kr.dorlatra.encoreseoul2014.model.Sponsor;
import kr.dorlatra.encoreseoul2014.util.LogUtils;
import kr.dorlatra.encoreseoul2014.util.SavedManager;

public class DisplaySavedActivity extends BaseActivity {

	/**
	 * Key for the category index, used as both the intent extra and the bundle key; a missing
	 * extra reads as -1.
	 */
	public static final String KEY_TYPE = "saved.type";

	/**
	 * Category indexes sent by MyPageActivity; each one selects a case in onCreate, doInBackground
	 * and both switches in onPostExecute.
	 */
	public static final int INDEX_SESSION = 0;
	public static final int INDEX_LECTURE = 1;
	public static final int INDEX_FACULTY = 2;
	public static final int INDEX_SPONSORSHIP = 3;
	public static final int INDEX_NOTES = 4;
	private static final String TAG = LogUtils.makeLogTag(DisplaySavedActivity.class);

	private ListView saved;
	private TextView empty;

	private int type;
	private InitTask mTask;
	/**
	 * Kept so the inner task can use the activity as a Context and reach its application object.
	 */
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;

		if (savedInstanceState != null)
			type = savedInstanceState.getInt(KEY_TYPE);
		else
			type = getIntent().getIntExtra(KEY_TYPE, -1);

		// finish() only schedules the close, so the rest of onCreate still runs; a type that
		// matches no case keeps the default title.
		if (type < 0)
			finish();
		setContentView(R.layout.activity_saved);

		switch (type) {
		case INDEX_SESSION:
			getSupportActionBar().setTitle("Saved Session");
			break;
		case INDEX_LECTURE:
			getSupportActionBar().setTitle("Saved Lecture");
			break;
		case INDEX_FACULTY:
			getSupportActionBar().setTitle("Saved Faculty");
			break;
		case INDEX_SPONSORSHIP:
			getSupportActionBar().setTitle("Saved Sponsorship");
			break;
		case INDEX_NOTES:
			getSupportActionBar().setTitle("My Notes");
			break;
		}
		saved = (ListView) findViewById(R.id.saved);
		empty = (TextView) findViewById(R.id.empty);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on every resume picks up items that were saved or removed on other screens
		// before the user returned here.
		mTask = new InitTask();
		mTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mTask != null) {
			mTask.cancel(true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_TYPE, type);
	}

	private void showList() {
		saved.setVisibility(View.VISIBLE);
		empty.setVisibility(View.GONE);
	}

	private void showEmpty(String text) {
		saved.setVisibility(View.GONE);
		empty.setVisibility(View.VISIBLE);
		empty.setText(text);
	}

	/**
	 * Produces the adapter to display, or null when the category has nothing saved or loading
	 * threw.
	 */
	private class InitTask extends AsyncTask<Void, Void, ArrayAdapter> {

		@Override
		protected ArrayAdapter doInBackground(Void... params) {
			try {

				switch (type) {

				case INDEX_SESSION:
					Set<String> savedSessions = SavedManager
							.getInstance(activity).getSavedWrapper().sessions;
					// An absent or empty set falls through to break and returns null, which leads
					// to the empty message.
					if (savedSessions != null && savedSessions.size() > 0) {
						List<Session> sessions = new ArrayList<Session>(
								savedSessions.size());
						for (String uid : savedSessions) {
							Session session = ((EncoreSeoul) activity
									.getApplication()).getSessionById(Long
									.parseLong(uid));
							// Items come from the saved set, so each one is flagged saved.
							session.saved = true;
							sessions.add(session);
						}
						return new SavedSessionsAdapter(activity, sessions);
					}
					break;
				case INDEX_LECTURE:
					Set<String> savedLectures = SavedManager
							.getInstance(activity).getSavedWrapper().lectures;
					if (savedLectures != null && savedLectures.size() > 0) {
						List<Lecture> lectures = new ArrayList<Lecture>(
								savedLectures.size());
						for (String s : savedLectures) {
							// Each entry is split on "#". Token 0 is stored as the pid, and both
							// tokens go to the lookup in that order; for example, "A#B" looks up
							// ("A", "B").
							String[] token = s.split("#");
							SessionView sv = ((EncoreSeoul) activity
									.getApplication()).getSessionViewByTimeAndPid(
									token[0], token[1]);
							sv.saved = true;
							sv.pid = token[0];
							lectures.add(new Lecture(sv));
						}
						return new SavedLecturesAdapter(activity, lectures);
					}
					break;
				case INDEX_FACULTY:
					Set<String> savedFaculties = SavedManager
							.getInstance(activity).getSavedWrapper().speakers;
					if (savedFaculties != null && savedFaculties.size() > 0) {
						List<Speaker> speakers = new ArrayList<Speaker>(
								savedFaculties.size());
						for (String uid : savedFaculties) {
							Speaker speaker = ((EncoreSeoul) activity
									.getApplication()).getSpeaker(uid);
							speaker.uid = uid;
							speaker.saved = true;
							speakers.add(speaker);
						}
						// Sorted by Speaker's natural ordering; the other categories keep their
						// source order.
						Collections.sort(speakers);
						return new SavedSpeakersAdapter(activity, speakers);
					}
					break;
				case INDEX_SPONSORSHIP:
					Set<String> savedSponsors = SavedManager.getInstance(
							activity).getSavedWrapper().sponsorships;
					if (savedSponsors != null && savedSponsors.size() > 0) {
						List<Sponsor> sponsors = new ArrayList<Sponsor>(
								savedSponsors.size());
						// Scans the full sponsor list for sn values in the saved set, so the order
						// follows that list and saved ids with no matching sponsor are left out.
						for (Sponsor sponsor : ((EncoreSeoul) activity
								.getApplication()).getSponsors()) {
							if (savedSponsors.contains(sponsor.sn)) {
								sponsor.saved = true;
								sponsors.add(sponsor);
							}
						}
						return new SavedSponsorsAdapter(activity, sponsors);
					}
					break;
				case INDEX_NOTES:
					// Notes are not kept in SavedManager: every default preference whose key
					// starts with "memo#" is a note, and its value is the text.
					Map<String, ?> all = PreferenceManager
							.getDefaultSharedPreferences(
									activity.getApplicationContext()).getAll();
					// Holds both SessionView and Session objects, hence the Object element type.
					List<Object> sessions = new ArrayList<Object>();
					for (String key : all.keySet()) {
						if (key.startsWith("memo#")) {
							LogUtils.LOGD(TAG, "key=" + key);
							String[] tokens = key.split("#");
							// A four-part key such as "memo#a#P1#10:00" becomes a SessionView with
							// pid "P1" and time "10:00". Any other length, such as "memo#a#123",
							// is read as a numeric session id in token 2.
							if (tokens.length == 4) {
								SessionView sv = ((EncoreSeoul) activity
										.getApplication())
										.getSessionViewByTimeAndPid(tokens[2],
												tokens[3]);

								sv.pid = tokens[2];
								sv.time = tokens[3];
								sv.note = all.get(key).toString();
								LogUtils.LOGD("Note", "key=" + key + ", value=" + sv.note);
								sessions.add(sv);
							} else {
								Session session = ((EncoreSeoul) activity.getApplication())
										.getSessionById(Long
												.parseLong(tokens[2]));
								session.uid = tokens[2];
								session.note = all.get(key).toString();
								LogUtils.LOGD("Note", "key=" + key + ", value="
										+ session.note);
								sessions.add(session);
							}
						}
					}
					// Notes return an adapter only when at least one "memo#" key matched.
					if (sessions.size() > 0)
						return new SavedNoteAdapter(activity, sessions);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(ArrayAdapter adapter) {
			// The cast has to match the adapter type built for the same index in doInBackground,
			// since each adapter is also the list's click listener.
			if (adapter != null) {
				saved.setAdapter(adapter);
				showList();

				switch (type) {
				case INDEX_SESSION:
					saved.setOnItemClickListener((SavedSessionsAdapter) adapter);
					break;
				case INDEX_LECTURE:
					saved.setOnItemClickListener((SavedLecturesAdapter) adapter);
					break;
				case INDEX_FACULTY:
					saved.setOnItemClickListener((SavedSpeakersAdapter) adapter);
					break;
				case INDEX_SPONSORSHIP:
					saved.setOnItemClickListener((SavedSponsorsAdapter) adapter);
					break;
				case INDEX_NOTES:
					saved.setOnItemClickListener((SavedNoteAdapter) adapter);
					break;
				}
			} else {
				// Null covers both nothing saved and a failed load, so both show the same message.
				switch (type) {
				case INDEX_SESSION:
					showEmpty("No saved session.");
					break;
				case INDEX_LECTURE:
					showEmpty("No saved lecture.");
					break;
				case INDEX_FACULTY:
					showEmpty("No saved faculty.");
					break;
				case INDEX_SPONSORSHIP:
					showEmpty("No saved sponsorship.");
					break;
				case INDEX_NOTES:
					showEmpty("No notes.");
					break;
				}
			}
		}
	}
}
