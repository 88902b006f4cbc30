/*
 * Shows one speaker's profile. The speaker id arrives as the KEY_ID extra, or from the saved
 * bundle after recreation. InitTask fetches the Speaker through the application object off the
 * main thread and flags it saved if SavedManager already holds it. Its onPostExecute then fills
 * the name, photo, details, saved toggle and session list on the main thread. The mail button
 * starts disabled and is enabled only once a loaded speaker has a non-empty email, so
 * onMailButtonClick can rely on mSpeaker having been set by the task.
 */
package kr.dorlatra.encoreseoul2014.ui.faculty;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import kr.dorlatra.encoreseoul2014.BaseActivity;
import kr.dorlatra.encoreseoul2014.EncoreSeoul;
import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.model.Program;
import kr.dorlatra.encoreseoul2014.model.Session;
import kr.dorlatra.encoreseoul2014.model.Speaker;
import kr.dorlatra.encoreseoul2014.ui.sessions.SessionDetailsActivity;
import kr.dorlatra.encoreseoul2014.ui.sessions.SessionDetailsFragment;
import kr.dorlatra.encoreseoul2014.util.ImageUtils;
import kr.dorlatra.encoreseoul2014.util.LogUtils;
import kr.dorlatra.encoreseoul2014.util.SavedManager;
import kr.dorlatra.encoreseoul2014.util.Toaster;

public class FacultyProfileActivity extends BaseActivity {

	/**
	 * Key for the speaker id string, used both as the launching intent's extra and as the bundle
	 * key written in onSaveInstanceState.
	 */
	public static final String KEY_ID = "faculty.id";

	private TextView details;
	private ImageView profile;
	private TextView name;
	private ListView sessions;
	private Button email;
	private ImageView saved;

	private String id;

	/**
	 * Assigned by the background task once a speaker loads; the mail handler reads it.
	 */
	private Speaker mSpeaker;

	private InitTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setTitle("Faculty");
		// After recreation the id comes from the bundle rather than the intent, so it survives a
		// restore.
		if (savedInstanceState != null)
			id = savedInstanceState.getString(KEY_ID);
		else
			id = getIntent().getStringExtra(KEY_ID);

		setContentView(R.layout.activity_faculty_profile);

		saved = (ImageView) findViewById(R.id.saved);
		profile = (ImageView) findViewById(R.id.profile);
		name = (TextView) findViewById(R.id.name);
		details = (TextView) findViewById(R.id.details);
		sessions = (ListView) findViewById(R.id.sessions);
		email = (Button) findViewById(R.id.email);
		// Stays disabled until onPostExecute finds a non-empty email, so the mail handler cannot
		// be reached before mSpeaker is assigned.
		email.setEnabled(false);

		// Loading starts once the views are bound, because onPostExecute writes straight into
		// these fields.
		mTask = new InitTask();
		mTask.execute();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_ID, id);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the task's results
		// are not applied to a destroyed activity.
		if (mTask != null) {
			mTask.cancel(true);
		}
	}

	public void onMailButtonClick(View v) {
		Intent msg = new Intent(Intent.ACTION_SEND);
		StringBuilder body = new StringBuilder();

		// The recipient is a single "Name <address>" string in an array, the form EXTRA_EMAIL
		// takes; the body is left empty.
		msg.putExtra(Intent.EXTRA_EMAIL, new String[] { mSpeaker.name + " <"
				+ mSpeaker.account_email + ">" });
		msg.putExtra(Intent.EXTRA_TEXT, body.toString());

		// This MIME type narrows the chooser to apps that handle mail messages.
		msg.setType("message/rfc822");
		startActivity(Intent.createChooser(msg, "Send email..."));
	}

	/**
	 * Acts as both the row adapter and the list's click listener, so clicks resolve positions
	 * against the same session list the rows show.
	 */
	class SessionsAdapter extends ArrayAdapter<Session> implements
			ListView.OnItemClickListener {

		public SessionsAdapter(Context context, List<Session> sessions) {
			super(context, R.layout.list_item_session, sessions);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated for every position; convertView is never reused.
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.list_item_session, null);

			Session session = getItem(position);
			StringBuilder sb = new StringBuilder();
			((TextView) view.findViewById(R.id.primary)).setText(session.title);
			try {
				// If the date fails to parse, the row shows the title and room without it.
				Date date = Program.DATE_FORMAT.parse(session.date);
				// A date parsed with Program.DATE_FORMAT is reformatted with SESSION_DF. ", " and
				// the time are appended only when the time is non-empty, and the room goes on a
				// second line.
				sb.append(Session.SESSION_DF.format(date));
				if (!TextUtils.isEmpty(session.time))
					sb.append(", " + session.time);

				((TextView) view.findViewById(R.id.secondary)).setText(sb
						.toString() + "\n" + session.room);

			} catch (ParseException e) {
				e.printStackTrace();
				((TextView) view.findViewById(R.id.secondary)).setText(session.room);
			}
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Session session = getItem(position);
			String uid = session.uid;
			Intent intent = new Intent(FacultyProfileActivity.this,
					SessionDetailsActivity.class);
			// The uid string is parsed to a long because the details screen takes a numeric id; a
			// non-numeric uid throws NumberFormatException here.
			intent.putExtra(SessionDetailsFragment.KEY_ID, Long.parseLong(uid));
			startActivity(intent);
		}
	}

	/**
	 * Returns the loaded speaker, or null when the lookup finds nothing or throws, which makes
	 * onPostExecute show the error toast.
	 */
	private class InitTask extends AsyncTask<Void, Void, Speaker> {

		@Override
		protected Speaker doInBackground(Void... params) {
			try {
				Speaker speaker = ((EncoreSeoul) getApplication())
						.getSpeaker(id);
				if (speaker != null) {
					// The fetched object is given the id it was looked up by, so later save and
					// forget calls carry it.
					speaker.uid = id;

					LogUtils.LOGD("FacultyProfile", speaker.toString());
					if (SavedManager.getInstance(FacultyProfileActivity.this)
							.isSpeakerSaved(speaker))
						speaker.saved = true;

					mSpeaker = speaker;
					return speaker;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(final Speaker speaker) {
			// Null covers both a missing speaker and an exception caught in doInBackground.
			if (speaker == null) {
				Toaster.toastLong(FacultyProfileActivity.this,
						"\uc778\ud130\ub137 \uc0c1\ud0dc\ub97c \ud655\uc778\ud574 \uc8fc\uc138\uc694.");
			} else {
				name.setText(speaker.name);
				if (!TextUtils.isEmpty(speaker.imageUrl))
					ImageUtils.setImage(speaker.imageUrl, profile);
				else {
					LogUtils.LOGD("Profile", "No imageurl");
				}
				ImageUtils.setSavedImage(speaker.saved, saved);
				details.setText(speaker.affiliation + "\n"
						+ speaker.nationality);
				SessionsAdapter adapter = new SessionsAdapter(
						FacultyProfileActivity.this, speaker.sessions);
				sessions.setAdapter(adapter);

				// The listener captures this speaker. The first tap removes or adds it according
				// to the flag set in doInBackground, and each later tap reverses the previous one.
				saved.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (speaker.saved)
							SavedManager.getInstance(FacultyProfileActivity.this).forgetSpeaker(FacultyProfileActivity.this,speaker);
						else{
							Toaster.toastLong(FacultyProfileActivity.this,
									"To view your favorites,\nTap My Page / saved speaker");
							SavedManager.getInstance(FacultyProfileActivity.this).saveSpeaker(FacultyProfileActivity.this,speaker);
						}
							
						
						// The flag is flipped only after the SavedManager call so the next tap
						// takes the other branch, and the icon is redrawn from the new value.
						speaker.saved = !speaker.saved;
						ImageUtils.setSavedImage(speaker.saved, saved);
					}
				});
				sessions.setOnItemClickListener(adapter);

				// An absent email keeps the button disabled for the life of the screen.
				if (!TextUtils.isEmpty(speaker.account_email))
					email.setEnabled(true);
			}
		}
	}

}
