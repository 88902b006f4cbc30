/*
 * Keeps the user's saved sessions (programs share this set), lectures, speakers and sponsors in an
 * in-memory SavedWrapper and mirrors each change to the default SharedPreferences, with
 * per-session ratings and notes stored under separate keys. The instance from getInstance loads
 * the sets once in its constructor; after that each save or forget changes the in-memory set first
 * and writes it back only when it actually changed. Saving a program, session or lecture also
 * schedules an AlarmReceiver alarm, and forgetting one cancels it. On Honeycomb and later each
 * category is a string set under its own key; older versions store the whole wrapper as one Gson
 * JSON string.
 */
package kr.dorlatra.encoreseoul2014.util;

import static kr.dorlatra.encoreseoul2014.util.LogUtils.LOGD;
import static kr.dorlatra.encoreseoul2014.util.LogUtils.LOGE;
import static kr.dorlatra.encoreseoul2014.util.LogUtils.makeLogTag;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.text.ParseException;
import java.util.Map;
import java.util.TreeSet;

import kr.dorlatra.encoreseoul2014.alarm.AlarmReceiver;
import kr.dorlatra.encoreseoul2014.model.Lecture;
import kr.dorlatra.encoreseoul2014.model.Program;
import kr.dorlatra.encoreseoul2014.model.SavedWrapper;
import kr.dorlatra.encoreseoul2014.model.Session;
import kr.dorlatra.encoreseoul2014.model.SessionView;
import kr.dorlatra.encoreseoul2014.model.Speaker;
import kr.dorlatra.encoreseoul2014.model.Sponsor;

/**
 * NewApi lint is silenced for the whole class; each putStringSet and getStringSet call here sits
 * inside a VersionUtils.hasHoneyComb branch.
 */
@SuppressLint("NewApi")
public class SavedManager {
	private static final String TAG = makeLogTag(SavedManager.class);
	
	private static final String FILE_NAME = "saved.json";
	
	private static final String PREF_ENCORE_SAVED = "pref.encore.saved";
	
	/**
	 * Pre-Honeycomb key holding the entire SavedWrapper as a single JSON string.
	 */
	private static final String KEY_SAVED_WRAPPER = "saved.wrapper";
	/**
	 * Honeycomb-and-later string-set keys, one per category; programs and sessions both persist
	 * under KEY_SESSION.
	 */
	private static final String KEY_SESSION = "saved.session";
	private static final String KEY_LECTURE = "saved.lecture";
	private static final String KEY_SPEAKER = "saved.speaker";
	private static final String KEY_SPONSOR = "saved.sponsor";
	
	/**
	 * Created on the first getInstance call.
	 */
	private static SavedManager _instance;

	/**
	 * The first call builds the instance from the application context, so no Activity is retained,
	 * and loads the saved sets; later calls return that instance and ignore their context
	 * argument.
	 */
	public static SavedManager getInstance(Context context) {
		if (_instance == null) {
			_instance = new SavedManager(context.getApplicationContext());
			LOGD(TAG, "initSavedManager");
		}
		return _instance;
	}

	/**
	 * Rating key for a Session, e.g. uid "42" gives "eval#42".
	 */
	private static final String evalKey(Session s) {
		return "eval#" + s.uid;
	}

	/**
	 * Rating key for a lecture view built from pid and trimmed time, e.g. pid "P1" and time "
	 * 10:00 " give "eval#P1#10:00"; the lectures set entry, by contrast, uses the untrimmed time.
	 */
	private static final String evalKey(SessionView sessionView) {
		return "eval#" + sessionView.pid + "#" + sessionView.time.trim();
	}

	/**
	 * Note keys mirror the rating keys with a "memo#session#" prefix, e.g. uid "42" gives
	 * "memo#session#42".
	 */
	private static final String memoKey(Session s) {
		return "memo#session#" + s.uid;
	}

	private static final String memoKey(SessionView sessionView) {
		return "memo#session#" + sessionView.pid + "#" + sessionView.time.trim();
	}

	/**
	 * In-memory record of all saved ids; readFromPreference replaces it or its sets, and each save
	 * or forget edits it before writing to preferences.
	 */
	private SavedWrapper savedWrapper = new SavedWrapper();

	/**
	 * Returns the live wrapper rather than a copy; changes made through it are not written to
	 * preferences, since only the save and forget methods persist.
	 */
	public SavedWrapper getSavedWrapper() {
		return savedWrapper;
	}

	/**
	 * readFromPreference is private and called only here, so the stored sets are read once and the
	 * in-memory wrapper is what all later checks consult.
	 */
	public SavedManager(Context context) {
		readFromPreference(context);
	}

	/**
	 * Check Program is saved
	 * 
	 */
	public boolean isProgramSaved(Program p) {
		// Programs and sessions share the sessions set, so a Program counts as saved when a
		// Session with the same uid was saved, and the other way round.
		return savedWrapper.sessions.contains(p.uid);
	}

	/**
	 * Check Session is saved
	 * 
	 */
	public boolean isSessionSaved(Session s) {
		return savedWrapper.sessions.contains(s.uid);
	}

	/**
	 * Check Lecture is saved
	 * 
	 */
	public boolean isLectureSaved(Lecture l) {
		return isLectureSaved(l.pid, l.time);
	}

	/**
	 * Check Lecture is saved
	 * 
	 */
	public boolean isLectureSaved(String pid, String time) {
		// Lecture entries are pid and time joined by '#', e.g. "P1#10:00"; the time must match
		// exactly, spaces included, what was passed when saving.
		return savedWrapper.lectures.contains(pid + "#" + time);
	}

	/**
	 * Check Speaker is saved
	 * 
	 */
	public boolean isSpeakerSaved(Speaker s) {
		return savedWrapper.speakers.contains(s.uid);
	}

	/**
	 * Check Sponsor is saved
	 * 
	 */
	public boolean isSponsorSaved(Sponsor s) {
		// Sponsors are tracked by their sn field rather than a uid.
		return savedWrapper.sponsorships.contains(s.sn);
	}

	/**
	 * Save Program
	 * 
	 */
	public synchronized void saveProgram(Context context, Program p) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		// Set.add returns false for a uid already present, so a duplicate save neither reschedules
		// the alarm nor rewrites preferences and falls through to the error log, as does a null
		// uid.
		if (p.uid != null && savedWrapper.sessions.add(p.uid)) {
			LOGD(TAG, "saveProgram - " + savedWrapper.sessions.toString());
			try {
				// A temporary Session carrying only uid, date and start lets the program's alarm
				// go through the Session path; a ParseException is printed and the save is still
				// persisted.
				Session s = new Session();
				s.uid = p.uid;
				s.date = p.date;
				s.start = p.start;
				AlarmReceiver.setAlarm(context, s);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The whole sessions set is written as a fresh TreeSet, detached from the in-memory
			// set; apply updates the preference values at once and writes to disk in the
			// background.
			if (VersionUtils.hasHoneyComb()) {
				sp.edit().putStringSet(KEY_SESSION, new TreeSet<String>(savedWrapper.sessions))
						.apply();
			} else {
				// Without string sets, the entire wrapper with all four categories is serialized
				// under one key.
				Gson gson = new Gson();
				sp.edit().putString(KEY_SAVED_WRAPPER, gson.toJson(savedWrapper))
						.apply();
			}
		}else{
			LOGE(TAG, "saveProgram - " + p.toString());
		}
	}

	/**
	 * Save Session
	 * 
	 */
	public synchronized void saveSession(Context context, Session s) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		// Same rule as saveProgram: only a non-null uid newly added to the set schedules an alarm
		// and is persisted.
		if (s.uid != null && savedWrapper.sessions.add(s.uid)) {
			try {
				AlarmReceiver.setAlarm(context, s);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (VersionUtils.hasHoneyComb()) {
				LOGD(TAG, "saveSession - " + savedWrapper.sessions.toString());
				sp.edit().putStringSet(KEY_SESSION, new TreeSet<String>(savedWrapper.sessions))
						.apply();
			} else {
				Gson gson = new Gson();
				sp.edit().putString(KEY_SAVED_WRAPPER, gson.toJson(savedWrapper))
						.apply();
			}
		}else{
			LOGE(TAG, "saveSession - " + s.toString());
		}

	}

	/**
	 * Save Lecture
	 * 
	 */
	public synchronized void saveLecture(Context context, Lecture l) {
		saveLecture(context, l.pid, l.time, l.date);
	}

	/**
	 * Save Lecture
	 * 
	 */
	public synchronized void saveLecture(Context context, String pid,
			String time, String date) {
		LOGD(TAG, "saveLecture - pid=" + pid + ", time=" + time);
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		// A null pid skips the save, but a null time still forms a key such as "P1#null"; an entry
		// already present is skipped without any log.
		if (pid != null && savedWrapper.lectures.add(pid + "#" + time)) {
			// The alarm gets a throwaway SessionView with pid, time and date; forgetLecture
			// cancels with one that carries only pid and time.
			SessionView sv = new SessionView();
			sv.pid = pid;
			sv.time = time;
			sv.date = date;
			try {
				AlarmReceiver.setAlarm(context, sv);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (VersionUtils.hasHoneyComb()) {
				sp.edit().putStringSet(KEY_LECTURE, new TreeSet<String>(savedWrapper.lectures))
						.apply();
			} else {
				Gson gson = new Gson();
				sp.edit().putString(KEY_SAVED_WRAPPER, gson.toJson(savedWrapper))
						.apply();
			}
		}
	}

	/**
	 * Save Speaker
	 * 
	 */
	public synchronized void saveSpeaker(Context context, Speaker s) {
		LOGD(TAG, "saveSpeaker - " + s.toString());
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		// Speakers and sponsors get no alarm; a new id is only added to its set and persisted.
		if (s.uid != null && savedWrapper.speakers.add(s.uid)) {
			if (VersionUtils.hasHoneyComb()) {
				sp.edit().putStringSet(KEY_SPEAKER, new TreeSet<String>(savedWrapper.speakers))
						.apply();
			} else {
				Gson gson = new Gson();
				sp.edit().putString(KEY_SAVED_WRAPPER, gson.toJson(savedWrapper))
						.apply();
			}
		}
	}

	/**
	 * Save Sponsor
	 * 
	 */
	public synchronized void saveSponsor(Context context, Sponsor s) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		LOGD(TAG, "saveSponsor - " + s.toString());
		if (s.sn != null && savedWrapper.sponsorships.add(s.sn)) {
			if (VersionUtils.hasHoneyComb()) {
				sp.edit()
						.putStringSet(KEY_SPONSOR, new TreeSet<String>(savedWrapper.sponsorships))
						.apply();
			} else {
				Gson gson = new Gson();
				sp.edit().putString(KEY_SAVED_WRAPPER, gson.toJson(savedWrapper))
						.apply();
			}
		}
	}

	/**
	 * Save Session Evaluation data
	 * 
	 */
	public synchronized void saveEvaluation(Context context, Session s) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		// Ratings are stored whether or not the session is saved; a null uid is ignored.
		if (s.uid != null) {
			LOGD(TAG, "evaluation=" + s.evaluation);
			sp.edit().putInt(evalKey(s), s.evaluation).apply();
		}
	}

	/**
	 * Save SessionView Evaluation data
	 * 
	 */
	public synchronized void saveEvaluation(Context context, SessionView sv) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		if (sv.pid != null) {
			LOGD(TAG, "evaluation=" + sv.evaluation);
			sp.edit().putInt(evalKey(sv), sv.evaluation).apply();
		}
	}

	/**
	 * Update Session Evaluation data
	 * 
	 */
	public synchronized void updateEvaluation(Context context, Session s) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		// Copies the stored rating into the object, or 0 when nothing was saved under this key.
		s.evaluation = sp.getInt(evalKey(s), 0);
	}

	/**
	 * Update SessionView Evaluation data
	 * 
	 */
	public synchronized void updateEvaluation(Context context, SessionView sv) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		sv.evaluation = sp.getInt(evalKey(sv), 0);
	}

	/**
	 * Save Session Note data
	 * 
	 */
	public synchronized void saveNote(Context context, Session s) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		if (s.uid != null) {
			sp.edit().putString(memoKey(s), s.note).apply();
		}
	}

	/**
	 * Save SessionView Note data
	 * 
	 */
	public synchronized void saveNote(Context context, SessionView sv) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		if (sv.pid != null) {
			sp.edit().putString(memoKey(sv), sv.note).apply();
		}
	}

	/**
	 * Update Session Note data
	 * 
	 */
	public synchronized void updateNote(Context context, Session s) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		// Yields null when no note was saved under this key.
		s.note = sp.getString(memoKey(s), null);
		LOGD(TAG, "updateNode id=" + s.uid +", note" + s.note);
	}

	/**
	 * Update SessionView Note data
	 * 
	 */
	public synchronized void updateNote(Context context, SessionView sv) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		sv.note = sp.getString(memoKey(sv), null);
		LOGD(TAG, "updateNode id=" + sv.pid +", note" + sv.note);
	}

	/**
	 * Forget saved Program
	 * 
	 */
	public synchronized void forgetProgram(Context context, Program p) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		// remove returns false when the uid was not saved, so in that case nothing is cancelled or
		// written.
		if (p.uid != null && savedWrapper.sessions.remove(p.uid)) {
			LOGD(TAG, "forgetProgram - " + savedWrapper.sessions.toString());
			// Mirrors the Session that saveProgram builds for setAlarm, with the same uid, date
			// and start fields.
			Session s = new Session();
			s.uid = p.uid;
			s.date = p.date;
			s.start = p.start;
			AlarmReceiver.cancelAlarm(context, s);
			if (VersionUtils.hasHoneyComb()) {
				sp.edit().putStringSet(KEY_SESSION, new TreeSet<String>(savedWrapper.sessions))
						.apply();
			} else {
				Gson gson = new Gson();
				sp.edit().putString(KEY_SAVED_WRAPPER, gson.toJson(savedWrapper))
						.apply();
			}
		}
	}

	/**
	 * Forget saved Session
	 * 
	 */
	public synchronized void forgetSession(Context context, Session s) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		// Any exception from cancelling the alarm is printed, and the shrunken set is still
		// persisted.
		if (savedWrapper.sessions.remove(s.uid)) {
			LOGD(TAG, "forgetSession - " + savedWrapper.sessions.toString());
			try {
				AlarmReceiver.cancelAlarm(context, s);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (VersionUtils.hasHoneyComb()) {
				sp.edit().putStringSet(KEY_SESSION, new TreeSet<String>(savedWrapper.sessions))
						.apply();
			} else {
				Gson gson = new Gson();
				sp.edit().putString(KEY_SAVED_WRAPPER, gson.toJson(savedWrapper))
						.apply();
			}
		}
	}

	/**
	 * Forget saved Lecture
	 * 
	 */
	public synchronized void forgetLecture(Context context, Lecture l) {
		forgetLecture(context, l.pid, l.time);
	}

	/**
	 * Forget saved Lecture
	 * 
	 */
	public synchronized void forgetLecture(Context context, String pid,
			String time) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		LOGD(TAG, "forgetLecture - pid=" + pid + ",time=" + time);
		// The pid#time string must be rebuilt exactly as saveLecture formed it for the entry to be
		// found.
		if (savedWrapper.lectures.remove(pid + "#" + time)) {
			SessionView sv = new SessionView();
			sv.pid = pid;
			sv.time = time;
			AlarmReceiver.cancelAlarm(context, sv);
			if (VersionUtils.hasHoneyComb()) {
				sp.edit().putStringSet(KEY_LECTURE, new TreeSet<String>(savedWrapper.lectures))
						.apply();
			} else {
				Gson gson = new Gson();
				sp.edit().putString(KEY_SAVED_WRAPPER, gson.toJson(savedWrapper))
						.apply();
			}

		}
	}

	/**
	 * Forget saved Speaker
	 * 
	 */
	public synchronized void forgetSpeaker(Context context, Speaker s) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		LOGD(TAG, "forgetSpeaker - " + s.toString());
		if (savedWrapper.speakers.remove(s.uid)) {
			if (VersionUtils.hasHoneyComb()) {
				sp.edit()
						.putStringSet(KEY_SPEAKER, new TreeSet<String>(savedWrapper.speakers))
						.apply();
			} else {
				Gson gson = new Gson();
				sp.edit().putString(KEY_SAVED_WRAPPER, gson.toJson(savedWrapper))
						.apply();
			}
		}
	}

	/**
	 * Forget saved Sponsor
	 * 
	 */
	public synchronized void forgetSponsor(Context context, Sponsor s) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		LOGD(TAG, "forgetSponsor - " + s.toString());
		if (savedWrapper.sponsorships.remove(s.sn)) {
			if (VersionUtils.hasHoneyComb()) {
				sp.edit()
						.putStringSet(KEY_SPONSOR, new TreeSet<String>(savedWrapper.sponsorships))
						.apply();
			} else {
				Gson gson = new Gson();
				sp.edit().putString(KEY_SAVED_WRAPPER, gson.toJson(savedWrapper))
						.apply();
			}
		}
	}

	/**
	 * Uses the same version split as the writers so each format is read back the way it was
	 * stored; getAll feeds only the debug log, and the result is always true.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private synchronized boolean readFromPreference(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		Map<String, ?> all = sp.getAll();
		LOGD(TAG, "all=" + all.toString());

		// A missing key yields an empty set, so a first run starts with four empty sets.
		if (VersionUtils.hasHoneyComb()) {
			// copies, because the sets returned by SharedPreferences must not be modified
			savedWrapper.sessions = new TreeSet<String>(sp.getStringSet(KEY_SESSION,
					new TreeSet<String>()));
			savedWrapper.lectures = new TreeSet<String>(sp.getStringSet(KEY_LECTURE,
					new TreeSet<String>()));
			savedWrapper.speakers = new TreeSet<String>(sp.getStringSet(KEY_SPEAKER,
					new TreeSet<String>()));
			savedWrapper.sponsorships = new TreeSet<String>(sp.getStringSet(KEY_SPONSOR,
					new TreeSet<String>()));
		} else {
			Gson gson = new Gson();
			try {
				// If Gson throws, the wrapper created by the field initializer stays in place.
				savedWrapper = gson.fromJson(
						sp.getString(KEY_SAVED_WRAPPER, ""), SavedWrapper.class);
			} catch (Exception e) {
				// falls back to a new wrapper below
			}
			if (savedWrapper == null) {
				savedWrapper = new SavedWrapper();
			}
		}

		return true;
	}
}
