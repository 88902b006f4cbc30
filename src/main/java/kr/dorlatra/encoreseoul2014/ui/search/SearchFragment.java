/*
 * A single search page whose mode, sessions or faculty, comes from the position argument. The
 * search icon or the keyboard search action starts a SearchTask. The task asks the EncoreSeoul
 * application for matching programs or speakers off the main thread, then shows either the results
 * list or the empty view. The first non-empty result installs an adapter that also handles clicks;
 * later results are copied into that same adapter. A new search cancels the task being tracked.
 */
package kr.dorlatra.encoreseoul2014.ui.search;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import kr.dorlatra.encoreseoul2014.EncoreSeoul;
import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.model.Program;
import kr.dorlatra.encoreseoul2014.model.Speaker;
import kr.dorlatra.encoreseoul2014.util.LogUtils;

public class SearchFragment extends Fragment{

    private static final String TAG = LogUtils.makeLogTag(SearchFragment.class);

    /**
     * The same key is used for the arguments bundle and the saved state, so position survives
     * recreation.
     */
    private static final String KEY_POSITION = "key.pos";

	/**
	 * Any position other than INDEX_FACULTY is searched as programs, but only these two values get
	 * a hint.
	 */
	private static final int INDEX_PROGRAM = 0;
	private static final int INDEX_FACULTY = 1;

	private EditText query;
	private ImageView search;
	private ListView results;
	private TextView empty;
	/**
	 * Null until the first search returns results; after that it is reused for every later result.
	 */
	private ArrayAdapter mAdapter;
	private SearchTask mTask;

	public static SearchFragment newInstance(int position) {
		Bundle b = new Bundle();
		b.putInt(KEY_POSITION, position);
		SearchFragment f = new SearchFragment();
		f.setArguments(b);
		return f;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            position  = savedInstanceState.getInt(KEY_POSITION);
        } else {
            position = getArguments().getInt(KEY_POSITION);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_POSITION , position);
    }

    private int position;

	private Handler mHandler = new Handler(){};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_search, container, false);
		query = (EditText) root.findViewById(R.id.query);
		query.setOnEditorActionListener(new ActionDoneListener());
		search = (ImageView) root.findViewById(R.id.search);

		results = (ListView) root.findViewById(R.id.results);
		switch (position) {
		case INDEX_PROGRAM:
			query.setHint("Search a session.");
			break;
		case INDEX_FACULTY:
			query.setHint("Search a faculty.");
			break;
		default:
			break;
		}
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();
			}
		});

		empty = (TextView) root.findViewById(R.id.empty);

		// Hides the soft keyboard 200 ms after the view is built. onDestroyView removes this
		// callback so it cannot run against a destroyed view.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
			}
		}, 200);

		return root;
	}

	@Override
	public void onDestroyView() {
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	private void search() {
		// An empty query does nothing. Otherwise the running task is cancelled, so its
		// onPostExecute will not apply stale results, and a fresh task is created because an
		// AsyncTask can execute only once.
		if (query.getText().length() > 0) {
			if (mTask != null) mTask.cancel(true);
			mTask = new SearchTask();
			mTask.execute();
		}
	}

	class ActionDoneListener implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			boolean handled = false;
			// Only the IME search action is consumed; other actions return false and get default
			// handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				search();
				handled = true;
			}
			return handled;
		}
	}

	private class SearchTask extends AsyncTask<Void, Void, ArrayAdapter> {

		/**
		 * These are filled only when mAdapter already exists, because onPostExecute reads them
		 * only to update that adapter.
		 */
		private List<Speaker> speakers;
		private List<Program> programs;

		@Override
		protected ArrayAdapter doInBackground(Void... params) {
			// Example: position 1 searches faculties; 0 or any other value searches programs.
			if (position == INDEX_FACULTY) {
                LogUtils.LOGD(TAG, "Search faculties contains " + query.getText().toString());
				try {
					List<Speaker> speakers = ((EncoreSeoul) getActivity().getApplication()).searchFaculties(query.getText().toString());
					if (speakers != null && speakers.size() > 0) {
						if (mAdapter != null) this.speakers = speakers;
						// A new adapter is built even when one exists; in that case onPostExecute
						// only checks it for null and uses the stored list.
						return new SearchFacultyAdapter(getActivity(), speakers);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
                LogUtils.LOGD(TAG, "Search programs contains "+query.getText().toString());
				try {
					List<Program> programs = ((EncoreSeoul) getActivity().getApplication()).searchPrograms(query.getText().toString());
					if (programs != null && programs.size() > 0) {
						if (mAdapter != null) this.programs = programs;
						return new SearchProgramAdapter(getActivity(), programs);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Reached when there are no matches, a null list or an exception; onPostExecute shows
			// this as the empty view.
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Hide keyboard
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
		}

		@Override
		protected void onPostExecute(ArrayAdapter adapter) {
			if (adapter != null && !isCancelled()) {
				// On the first results the adapter is installed and registered as the click
				// listener, cast by position to match what doInBackground built.
				if (mAdapter == null) {
					mAdapter = adapter;
					results.setAdapter(adapter);
					if (position == INDEX_PROGRAM) {
                        LogUtils.LOGD(TAG, "setOnItemClickListener");
                        results.setOnItemClickListener((SearchProgramAdapter) adapter);
					}
					else {
                        LogUtils.LOGD(TAG, "setOnItemClickListener");
						results.setOnItemClickListener((SearchFacultyAdapter) adapter);
					}
				} else {
					// On later results the new lists are copied into the existing adapter, keeping
					// the ListView's adapter and listener in place.
					if (position == INDEX_PROGRAM)
						((SearchProgramAdapter) mAdapter).updatePrograms(programs);
					else
						((SearchFacultyAdapter) mAdapter).updateSpeakers(speakers);
					mAdapter.notifyDataSetChanged();
				}
				results.setVisibility(View.VISIBLE);
				empty.setVisibility(View.GONE);
			} else {
				empty.setVisibility(View.VISIBLE);
				results.setVisibility(View.GONE);
			}
		}
	}

}
