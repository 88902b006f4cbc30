/*
 * Shows one lecture's detail screen, identified by a pid and time string taken from the launching
 * intent or from restored state. Each resume starts an InitTask, which loads the session in the
 * background, sets its saved flags and merges in the locally stored evaluation and note. Its
 * onPostExecute then fills the views and wires the listeners. The bookmark, note and rating
 * controls all write back through the SavedManager singleton and change the same loaded
 * SessionView, so each listener sees the others' changes until the next reload.
 */
package kr.dorlatra.encoreseoul2014.ui.sessions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import kr.dorlatra.encoreseoul2014.EncoreSeoul;
import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.model.SessionView;
import kr.dorlatra.encoreseoul2014.model.Speaker;
import kr.dorlatra.encoreseoul2014.ui.SavableActivity;
import kr.dorlatra.encoreseoul2014.ui.faculty.FacultyProfileActivity;
import kr.dorlatra.encoreseoul2014.util.ImageUtils;
import kr.dorlatra.encoreseoul2014.util.LogUtils;
import kr.dorlatra.encoreseoul2014.util.LoginUtils;
import kr.dorlatra.encoreseoul2014.util.SavedManager;
import kr.dorlatra.encoreseoul2014.util.Toaster;

public class SessionViewActivity extends SavableActivity {

	private static final String TAG = LogUtils.makeLogTag(SessionViewActivity.class);
	/**
	 * These keys name both the intent extras sent by the caller and the instance-state entries, so
	 * a recreated activity reloads the same lecture.
	 */
	public static final String KEY_PID = "lecture.pid";
	public static final String KEY_TIME = "lecture.time";

	/**
	 * Kept only so onDestroy can cancel it; a new task replaces it on every resume.
	 */
	private InitTask mTask;
	private String pid;
	private String time;
	private ImageView savedLecture;
	private ImageView savedLecturer;
	private TextView title;
	private TextView category;
	private TextView primary;
	private TextView secondary;
	private TextView name;
	private ImageView profile;
	private View lectureHolder;
	private RatingBar eval;
	private RatingBar evalbutton;
	private EditText note;
	private Button save;
	/**
	 * Holds the activity itself; the inner listeners and the background task use it as the context
	 * for SavedManager, toasts and dialogs.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.activity_session_view);

		getSupportActionBar().setTitle("Lecture");
		// Restored state takes precedence; otherwise the values come from the launching intent's
		// extras.
		if (savedInstanceState != null) {
			time = savedInstanceState.getString(KEY_TIME);
			pid = savedInstanceState.getString(KEY_PID);
		} else {
			time = getIntent().getStringExtra(KEY_TIME);
			pid = getIntent().getStringExtra(KEY_PID);
		}
		setupUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading on every resume, not only in onCreate, refreshes the saved flags, evaluation and
		// note after the user returns from another screen such as the speaker profile.
		mTask = new InitTask();
		mTask.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Once the task is cancelled, onPostExecute's isCancelled check skips all view updates;
		// cancel(true) also interrupts the worker thread if it is still running.
		if (mTask != null) {
			mTask.cancel(true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_PID, pid);
		outState.putString(KEY_TIME, time);
	}

	/**
	 * Views are looked up once here, and InitTask only fills and wires them, so it depends on this
	 * having run in onCreate.
	 */
	private void setupUI() {
		lectureHolder = findViewById(R.id.lecture_holder);
		category = (TextView) findViewById(R.id.category);
		primary = (TextView) findViewById(R.id.primary);
		secondary = (TextView) findViewById(R.id.secondary);
		title = (TextView) findViewById(R.id.title);
		savedLecture = (ImageView) findViewById(R.id.saved);
		savedLecturer = (ImageView) findViewById(R.id.savedLecture);
		profile = (ImageView) findViewById(R.id.profile);
		name = (TextView) findViewById(R.id.name);
		evalbutton = (RatingBar) findViewById(R.id.eval_button);
		eval = (RatingBar) findViewById(R.id.eval);
		note = (EditText) findViewById(R.id.note);
		save = (Button) findViewById(R.id.save);

		// Hides the soft keyboard 200 ms after setup, using the note field's window token, so the
		// screen opens without the keyboard shown for the note field.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(note.getWindowToken(), 0);
			}
		}, 200);
	}

	/**
	 * Loads on a worker thread and renders on the main thread; a null result means loading failed
	 * and leaves the screen untouched.
	 */
	private class InitTask extends AsyncTask<Void, Void, SessionView> {

		@Override
		protected SessionView doInBackground(Void... params) {
			try {
				SessionView lecture = ((EncoreSeoul) getApplication()).getSessionViewByTimeAndPid(pid, time);
				lecture.pid = pid;
				lecture.time = time;

				if (SavedManager.getInstance(SessionViewActivity.this).isLectureSaved(pid, time)) {
					lecture.saved = true;
				}
				// Only the first speaker is shown; an empty speakers list throws here, and the
				// catch below turns that into a null result.
				Speaker speaker = lecture.speakers.get(0);
				if (SavedManager.getInstance(SessionViewActivity.this).isSpeakerSaved(speaker)) {
					speaker.saved = true;
				}
				// The stored evaluation and note are merged into the lecture here, off the main
				// thread, so onPostExecute can show them directly.
				SavedManager.getInstance(context).updateEvaluation(context, lecture);
				SavedManager.getInstance(context).updateNote(context, lecture);
				LogUtils.LOGD(TAG, lecture.toString());
				return lecture;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(final SessionView result) {
			if (!isCancelled() && result != null) {
				if (category != null) {
					category.setText(result.category);
				}
				final Speaker speaker = result.speakers.get(0);
				primary.setText(result.title);
				// Gives "week, time" on the first line and the room on the second.
				secondary.setText(result.week + ", " + result.time + "\n" + result.room);

				ImageUtils.setSavedImage(result.saved, savedLecture);

				// Chooses forget or save from the current result.saved, then flips the flag and
				// the icon, so repeated taps alternate without a reload.
				savedLecture.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (result.saved) {
							SavedManager.getInstance(SessionViewActivity.this).forgetLecture(SessionViewActivity.this,
									pid, time);
						} else {
							Toaster.toastLong(SessionViewActivity.this, "To view your favorites,\nTap My Page / saved lecture");
							SavedManager.getInstance(SessionViewActivity.this).saveLecture(SessionViewActivity.this, pid, time, result.date);
						}
						result.saved = !result.saved;
						ImageUtils.setSavedImage(result.saved, savedLecture);
					}
				});

				ImageUtils.setSavedImage(speaker.saved, savedLecturer);

				if (title != null) {
					title.setText(speaker.theme);
				}

				name.setText(speaker.name);
				ImageUtils.setImage(speaker.imageUrl, profile);
				// Tapping the speaker block opens that speaker's profile by uid.
				lectureHolder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SessionViewActivity.this, FacultyProfileActivity.class);
						intent.putExtra(FacultyProfileActivity.KEY_ID, speaker.uid);
						startActivity(intent);
					}
				});

				// An empty stored note leaves the field as it is.
				if (!TextUtils.isEmpty(result.note)) {
					note.setText(result.note);
				}

				save.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The whole field text replaces the note on the shared result object
						// before it is saved.
						result.note = note.getText().toString();
						SavedManager.getInstance(context).saveNote(context, result);
						Toaster.toastShort(context, "The note has been saved.");
					}
				});

				// An evaluation above zero means the user has already rated, so the read-only bar
				// is shown and the input bar hidden; zero or less shows the input bar.
				if (result.evaluation > 0) {
					eval.setRating(result.evaluation);
					eval.setVisibility(View.VISIBLE);
					evalbutton.setVisibility(View.GONE);
				} else {
					evalbutton.setVisibility(View.VISIBLE);
					eval.setVisibility(View.GONE);
				}

				// Acting only on ACTION_UP and returning true consumes every touch, so the bar's
				// own rating never changes; the rating is chosen in the dialog instead.
				evalbutton.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, final MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							final View view = LayoutInflater.from(context).inflate(R.layout.view_evalutaion,
									null);
							final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
							new AlertDialog.Builder(context).setTitle("Session Evaluation").setView(view)
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int which) {
											// The score request runs on its own thread because
											// network calls are not allowed on the main thread;
											// failures are ignored, and the response body is
											// closed to release the connection.
											new Thread(new Runnable() {
												@Override
												public void run() {
													// The score is the dialog rating truncated to an
													// int, so 3.5 becomes 3; the pid parameter joins pid
													// and time with a hyphen.
													Request request = new Request.Builder().url(
															"http://www.festival.example/app2014/score.asp?phoneNumber="
															+ Uri.encode(LoginUtils.getPhoneNumber(context))
															+ "&deviceID="
															+ LoginUtils.getDeviceId(context)
															+ "&pid="
															+ result.pid
															+ "-"
															+ result.time
															+ "&score="
															+ (int) (ratingBar
																	.getRating()))
															.get().build();
													try {
														OkHttpClient client = new OkHttpClient();
														client.newCall(request).execute().body().close();
													} catch (Exception e) {
														// ignore
													}
												}
											}).start();
											// The on-screen rating and the stored evaluation
											// update at once, whether or not the request succeeds.
											eval.setRating(ratingBar.getRating());
											eval.setVisibility(View.VISIBLE);
											evalbutton.setVisibility(View.GONE);

											result.evaluation = (int) ratingBar.getRating();
											SavedManager.getInstance(context).saveEvaluation(context, result);

											Toaster.toastShort(context, "The lecture has been evaluated.");
										}

									}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create().show();
						}
						return true;
					}
				});

				evalbutton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
			}
		}
	}
}
