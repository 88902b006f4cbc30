/*
 * Shows one session's header (category, title, day, time, room and bookmark) above a list of its
 * speakers and lectures. The session id comes from the arguments on first creation and from saved
 * state after that. Each onResume starts an InitTask that works off the main thread: it looks the
 * session up in the application, marks saved items, and loads the stored note and rating. The task
 * then publishes the session so the header is filled on the UI thread, and finally installs either
 * a LiveSessionAdapter or a SessionDetailsAdapter on the list.
 */
package kr.dorlatra.encoreseoul2014.ui.sessions;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import kr.dorlatra.encoreseoul2014.EncoreSeoul;
import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.model.Lecture;
import kr.dorlatra.encoreseoul2014.model.Session;
import kr.dorlatra.encoreseoul2014.model.Speaker;
import kr.dorlatra.encoreseoul2014.util.ImageUtils;
import kr.dorlatra.encoreseoul2014.util.LogUtils;
import kr.dorlatra.encoreseoul2014.util.SavedManager;
import kr.dorlatra.encoreseoul2014.util.Toaster;

public class SessionDetailsFragment extends Fragment {

    /**
     * The same key holds the id in both the fragment arguments and the saved state.
     */
    public static final String KEY_ID = "session.id";
    private final static String TAG = LogUtils.makeLogTag(SessionDetailsFragment.class);

    private TextView category;
    private ImageView saved;
    private TextView primary;
    private TextView secondary;
    private ListView details;
    private long id;

    /**
     * Callers should create the fragment here so that onCreate finds the id in its arguments.
     */
    public static SessionDetailsFragment newInstance(long id) {
        Bundle args = new Bundle();
        args.putLong(SessionDetailsFragment.KEY_ID, id);

        SessionDetailsFragment fragment = new SessionDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a recreation the saved state wins over the arguments.
        if (savedInstanceState == null) {
            id = getArguments().getLong(SessionDetailsFragment.KEY_ID);
        } else {
            id = savedInstanceState.getLong(SessionDetailsFragment.KEY_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(SessionDetailsFragment.KEY_ID, id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Views are kept in fields because the task's UI-thread callbacks fill them later.
        View root = inflater.inflate(R.layout.fragment_session_details, container, false);

        category = (TextView) root.findViewById(R.id.category);
        primary = (TextView) root.findViewById(R.id.primary);
        saved = (ImageView) root.findViewById(R.id.saved);
        secondary = (TextView) root.findViewById(R.id.secondary);
        details = (ListView) root.findViewById(R.id.details);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task runs on every resume, so coming back to this screen reloads the saved flags,
        // note and rating. Only the newest task is kept in mTask.
        mTask = new InitTask();
        mTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTask != null) {
            // Cancels the last task started, interrupting it if it is still running.
            mTask.cancel(true);
        }
    }

    private InitTask mTask;

    /**
     * Runs with no parameters and publishes the Session as progress to fill the header. Its result
     * is the list adapter, or null if any step throws.
     */
    private class InitTask extends AsyncTask<Void, Session, BaseAdapter> {

        @Override
        protected BaseAdapter doInBackground(Void... params) {
            BaseAdapter adapter = null;

            try {

                final Session session = ((EncoreSeoul) (getActivity().getApplication())).getSessionById(id);

                LogUtils.LOGD(TAG, session.toString());

                // Sets the saved flag on the session and on each speaker and lecture that
                // SavedManager already holds, so the header and rows draw filled bookmark icons.
                // Flags are only set here, never cleared.
                if (SavedManager.getInstance(getActivity()).isSessionSaved(session)) {
                    session.saved = true;
                }

                if (session.moderators != null) {
                    for (Speaker s : session.moderators) {
                        if (SavedManager.getInstance(getActivity()).isSpeakerSaved(s)) {
                            s.saved = true;
                        }
                    }
                }

                if (session.panels != null) {
                    for (Speaker s : session.panels) {
                        if (SavedManager.getInstance(getActivity()).isSpeakerSaved(s)) {
                            s.saved = true;
                        }
                    }
                }


                if (session.lectures != null) {
                    for (Lecture l : session.lectures) {
                        // Each lecture takes the session's date before its saved state is checked.
                        l.date = session.date;

                        if (SavedManager.getInstance(getActivity()).isLectureSaved(l)) {
                            l.saved = true;
                        }
                    }
                }

                // Loads the stored note and evaluation into the session, where the adapter's note
                // row reads them.
                SavedManager.getInstance(getActivity()).updateNote(getActivity(), session);

                SavedManager.getInstance(getActivity()).updateEvaluation(getActivity(), session);

                LogUtils.LOGD(TAG, session.toString());

                // Publishing before the adapter is built lets the header fill while this method
                // carries on.
                publishProgress(session);

                // Sessions with a non-empty liveSessions list use LiveSessionAdapter. All others,
                // including those with a null list, use SessionDetailsAdapter.
                adapter = (session.liveSessions != null && session.liveSessions.size() > 0) ? new LiveSessionAdapter(
                        getActivity(), session) : new SessionDetailsAdapter(getActivity(), session);
            } catch (Exception ex) {
                // Any failure leaves adapter null, so the list is left as it was. The header may
                // already be filled if the failure came after publishProgress.
                ex.printStackTrace();
            }

            return adapter;
        }

        @Override
        protected void onProgressUpdate(final Session... values) {
            final Session session = values[0];

            category.setText(session.category);
            primary.setText(session.title);
            secondary.setText(session.week + ", " + session.date + "\n" + session.start + " - " + session.end + "\n"
                    + session.room);

            ImageUtils.setSavedImage(session.saved, saved);
            // Toggles the session bookmark: SavedManager is updated according to the current flag,
            // then the flag is flipped and the icon redrawn.
            saved.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (session.saved) {
                        SavedManager.getInstance(getActivity()).forgetSession(getActivity(), session);
                    } else {
                        Toaster.toastLong(getActivity(), "To view your favorites,\nTap My Page / saved session");

                        SavedManager.getInstance(getActivity()).saveSession(getActivity(), session);
                    }
                    session.saved = !session.saved;
                    ImageUtils.setSavedImage(session.saved, saved);
                }
            });
        }

        @Override
        protected void onPostExecute(final BaseAdapter adapter) {
            // Each adapter is also the list's item click listener, so the cast follows the adapter
            // type chosen in the background.
            if (adapter != null) {
                if (adapter instanceof SessionDetailsAdapter) {
                    details.setOnItemClickListener((SessionDetailsAdapter) adapter);
                } else {
                    details.setOnItemClickListener((LiveSessionAdapter) adapter);
                }
                details.setAdapter(adapter);
            }
        }
    }
}
