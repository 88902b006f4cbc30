/*
 * Shows conference programs grouped by category in an expandable list, filtered by the tab
 * position passed in the fragment arguments. A single InitSessionsTask, held in mTask, does the
 * loading. In the background it filters the application's categories for that position, marks
 * programs that SavedManager lists as saved, and builds a SessionsAdapter. On the UI thread it
 * then shows either the list or the empty text. Loads start when the host calls onSelected, and
 * again on each resume once a child click has set shouldUpdate. Starting a new load always cancels
 * the previous task first.
 */
package kr.dorlatra.encoreseoul2014.ui.sessions;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kr.dorlatra.encoreseoul2014.EncoreSeoul;
import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.model.Category;
import kr.dorlatra.encoreseoul2014.model.Program;
import kr.dorlatra.encoreseoul2014.util.SavedManager;

import static kr.dorlatra.encoreseoul2014.util.LogUtils.LOGD;
import static kr.dorlatra.encoreseoul2014.util.LogUtils.makeLogTag;

public class SessionsFragment extends Fragment {
    /**
     * Argument key under which newInstance stores the tab position and onCreate reads it back.
     */
    private static final String KEY_POSITION = "sessions.position";
    private static final String TAG = makeLogTag(SessionsFragment.class);
    /**
     * Tab positions handled by the switch in doInBackground. Any other value matches no case, so
     * the category list stays empty and the empty text is shown.
     */
    private static final int POSITION_ALL = 0;
    private static final int POSITION_NOW = 1;
    private static final int POSITION_SEP_24 = 2;
    private static final int POSITION_SEP_25 = 3;
    private static final int POSITION_SEP_26 = 4;

    /**
     * Compared by exact string equality with Program.date, so program dates must use this same
     * yyyy-MM-dd form to match a day tab.
     */
    private static final String SEP_24 = "2014-09-24";
    private static final String SEP_25 = "2014-09-25";
    private static final String SEP_26 = "2014-09-26";

    /**
     * Parses program.date joined by a space to a start or end time, so times must be 24-hour
     * HH:mm.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private int mCurrentPosition;

    private TextView mEmptyTextView;
    private ExpandableListView mSessionsExpandableListView;
    private ProgressBar mProgressBar;
    private InitSessionsTask mTask;
    /**
     * Set by onChildClick and not cleared anywhere in this class, so after the first child click
     * every onResume reloads the list.
     */
    private boolean shouldUpdate;
    /**
     * Uids of saved sessions, fetched by the background task on each load that finds programs.
     */
    private Set<String> savedSessions;

    /**
     * Keeps the position in the arguments Bundle rather than a field, so it survives the fragment
     * being recreated.
     */
    public static SessionsFragment newInstance(int currentPosition) {
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_POSITION, currentPosition);
        SessionsFragment sessionsFragment = new SessionsFragment();
        sessionsFragment.setArguments(arguments);
        return sessionsFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Without arguments the host activity is finished and mCurrentPosition keeps its default
        // of 0.
        if (getArguments() == null) {
            getActivity().finish();
        } else {
            mCurrentPosition = getArguments().getInt(KEY_POSITION);
            LOGD(TAG, "currentPosition=" + mCurrentPosition);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_sessions, container, false);
        mEmptyTextView = (TextView) rootView.findViewById(R.id.emptyText);
        mSessionsExpandableListView = (ExpandableListView) rootView.findViewById(R.id.sessionsList);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels with interruption so a load still running does not go on to touch views after
        // detach.
        if (mTask != null) {
            mTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only after a child click, so returning from the details screen refreshes the
        // saved marks.
        if (shouldUpdate) {
            if (mTask != null) {
                mTask.cancel(true);
            }
            mTask = new InitSessionsTask();
            mTask.execute();
        }
    }

    /**
     * Entry point for the first load; nothing else in this class starts a task until shouldUpdate
     * is set.
     */
    public void onSelected() {
        if (mTask == null) {
            mTask = new InitSessionsTask();
        } else {
            mTask.cancel(true);
            mTask = new InitSessionsTask();
        }
        mTask.execute();
    }

    /**
     * Builds the adapter off the UI thread, and also serves as the child-click listener it
     * installs on the list.
     */
    public class InitSessionsTask extends AsyncTask<Void, Void, SessionsAdapter> implements ExpandableListView.OnChildClickListener {
        @Override
        protected SessionsAdapter doInBackground(Void... params) {
            List<Category> toCategories = new ArrayList<>();
            List<Category> fromCategories = ((EncoreSeoul) getActivity().getApplication()).getCategories();
            switch (mCurrentPosition) {
                case POSITION_ALL:
                    // Shows every category unfiltered, reusing the same Category objects.
                    toCategories = new ArrayList<>(fromCategories);
                    break;
                case POSITION_NOW:
                    // keep only programs running at the current time
                    for (Category fromCategory : fromCategories) {
                        // Removals act on the new Category's contents, and any category left with
                        // no programs is dropped.
                        Category toCategory = new Category(fromCategory);
                        Iterator<Program> iterator = toCategory.contents.iterator();
                        while (iterator.hasNext()) {
                            Program program = iterator.next();
                            try {
                                Date startDate = SIMPLE_DATE_FORMAT.parse(program.date + " " + program.start);
                                Date endDate = SIMPLE_DATE_FORMAT.parse(program.date + " " + program.end);
                                // The current time is read for each program.
                                long now = System.currentTimeMillis();
                                // Both ends are inclusive. With start 10:00 and end 11:00, the
                                // program is kept at 10:00, 10:30 and 11:00, and removed at 09:59
                                // or 11:01.
                                if (!(startDate.getTime() <= now && now <= endDate.getTime())) {
                                    iterator.remove();
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                                iterator.remove();
                            }
                        }
                        if (toCategory.contents.size() > 0) {
                            toCategories.add(toCategory);
                        }
                    }

                    break;
                // The three day cases are identical except for the date constant each compares
                // against.
                case POSITION_SEP_24:
                    for (Category fromCategory : fromCategories) {
                        Category toCategory = new Category(fromCategory);
                        Iterator<Program> iterator = toCategory.contents.iterator();
                        while (iterator.hasNext()) {
                            Program program = iterator.next();
                            if (!program.date.equals(SEP_24)) {
                                iterator.remove();
                            }
                        }
                        if (toCategory.contents.size() > 0) {
                            toCategories.add(toCategory);
                        }
                    }
                    break;
                case POSITION_SEP_25:
                    for (Category fromCategory : fromCategories) {
                        Category toCategory = new Category(fromCategory);
                        Iterator<Program> iterator = toCategory.contents.iterator();
                        while (iterator.hasNext()) {
                            Program program = iterator.next();
                            if (!program.date.equals(SEP_25)) {
                                iterator.remove();
                            }
                        }
                        if (toCategory.contents.size() > 0) {
                            toCategories.add(toCategory);
                        }
                    }
                    break;
                case POSITION_SEP_26:
                    for (Category fromCategory : fromCategories) {
                        Category toCategory = new Category(fromCategory);
                        Iterator<Program> iterator = toCategory.contents.iterator();
                        while (iterator.hasNext()) {
                            Program program = iterator.next();
                            if (!program.date.equals(SEP_26)) {
                                iterator.remove();
                            }
                        }
                        if (toCategory.contents.size() > 0) {
                            toCategories.add(toCategory);
                        }
                    }
                    break;
            }
            // A null adapter tells onPostExecute to show the empty text instead of the list.
            SessionsAdapter adapter = null;
            if (toCategories.size() > 0) {
                savedSessions = SavedManager.getInstance(getActivity()).getSavedWrapper().sessions;
                LOGD(TAG, "savedSession=" + savedSessions.toString());
                for (Category toCategory : toCategories) {
                    for (Program p : toCategory.contents) {
                        // The flag is rewritten on every load, so a session forgotten elsewhere
                        // shows as unsaved. A null uid is never treated as saved.
                        if (p.uid != null && savedSessions.contains(p.uid)) {
                            p.saved = true;
                            LOGD(TAG, p.uid + " is saved session.");
                        } else {
                            p.saved = false;
                        }
                    }
                }
                adapter = new SessionsAdapter(getActivity(), toCategories);
            }
            return adapter;
        }

        @Override
        protected void onPostExecute(SessionsAdapter sessionsAdapter) {
            // The progress bar is hidden for both the empty and the filled outcome.
            mProgressBar.setVisibility(View.GONE);
            if (sessionsAdapter == null) {
                mEmptyTextView.setVisibility(View.VISIBLE);
                mSessionsExpandableListView.setVisibility(View.GONE);
            } else {
                mSessionsExpandableListView.setAdapter(sessionsAdapter);
                mSessionsExpandableListView.setOnChildClickListener(this);
                mEmptyTextView.setVisibility(View.GONE);
                mSessionsExpandableListView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean onChildClick(final ExpandableListView expandableListView, final View view, final int group,
                                    final int child, final long id) {
            LOGD(TAG, "onChildClick group=" + group + ", child=" + child + ", id=" + id);
            Intent intent = new Intent(getActivity(), SessionDetailsActivity.class);
            // The child id reported by SessionsAdapter is passed as the session id for the details
            // screen.
            intent.putExtra(SessionDetailsFragment.KEY_ID, id);
            startActivity(intent);
            // Makes the next onResume reload, picking up any save or forget done on the details
            // screen.
            shouldUpdate = true;
            // Returning true marks the click as handled.
            return true;
        }
    }
}
