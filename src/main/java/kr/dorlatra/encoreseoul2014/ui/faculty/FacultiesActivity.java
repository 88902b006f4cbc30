/*
 * Lists international or domestic faculty, chosen by the nationality extra, in a fast-scroll
 * indexed list with a keyword filter. Each onResume starts an InitTask that loads speakers of that
 * type from the application object. The task marks those stored in SavedManager as saved, keeps an
 * unfiltered copy and installs a FacultiesAdapter. Search is wired only after a successful load.
 * It filters the copy into the adapter, or restores the full list when the query is empty.
 */
package kr.dorlatra.encoreseoul2014.ui.faculty;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.dorlatra.encoreseoul2014.BaseActivity;
import kr.dorlatra.encoreseoul2014.EncoreSeoul;
import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.model.Speaker;
import kr.dorlatra.encoreseoul2014.ui.widget.indexablelistview.IndexableListView;
import kr.dorlatra.encoreseoul2014.util.LogUtils;
import kr.dorlatra.encoreseoul2014.util.SavedManager;
import kr.dorlatra.encoreseoul2014.util.Toaster;

public class FacultiesActivity extends BaseActivity implements View.OnClickListener {

  private static final String TAG = LogUtils.makeLogTag(FacultiesActivity.class);

  private InitTask mTask;

  public static final String KEY_NATIONALITY = "nationality";

  private String type;

  private FacultiesAdapter mAdapter;

  private List<Speaker> allSpeakers;

  private EditText query;

  private View empty;

  private ImageView search;

  IndexableListView faculties;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A saved state takes precedence, so the type survives recreation. The launching intent must
    // carry KEY_NATIONALITY: "I" gives the international title and any other value gives the
    // domestic one.
    if (savedInstanceState != null) {
      type = savedInstanceState.getString(KEY_NATIONALITY);
    } else {
      type = getIntent().getStringExtra(KEY_NATIONALITY);
    }

    if (type.equals("I")) {
      getSupportActionBar().setTitle("International Faculty");
    } else {
      getSupportActionBar().setTitle("Domestic Faculty");
    }

    setContentView(R.layout.activity_faculties);

    query = (EditText) findViewById(R.id.query);
    empty = findViewById(R.id.empty);
    search = (ImageView) findViewById(R.id.search);
    faculties = (IndexableListView) findViewById(R.id.faculties);
    faculties.setFastScrollEnabled(true);
    // Hides the soft keyboard 200 ms after creation, once the query field is attached to a window
    // and has a token to pass.
    new Handler().postDelayed(new Runnable() {

      @Override
      public void run() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
      }
    }, 200);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString(KEY_NATIONALITY, type);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mTask != null) {
      mTask.cancel(true);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reloading on every resume refreshes the saved flags, so a speaker saved or forgotten on
    // another screen shows its current state on return.
    mTask = new InitTask();
    mTask.execute();
  }

  private class InitTask extends AsyncTask<Void, Void, FacultiesAdapter> {
    @Override
    protected FacultiesAdapter doInBackground(Void... params) {
      try {
        final List<Speaker> speakers = ((EncoreSeoul) getApplication()).getSpeakers(type, null);
        for (Speaker s : speakers) {
          if (SavedManager.getInstance(FacultiesActivity.this).isSpeakerSaved(s)) {
            s.saved = true;
          }
        }
        if (speakers != null) {
          // The adapter is built on speakers itself, and updateSpeakers clears and refills that
          // list. allSpeakers is therefore a separate copy that keeps the full set for later
          // searches.
          allSpeakers = new ArrayList<Speaker>(speakers);
          mAdapter = new FacultiesAdapter(FacultiesActivity.this, speakers);
          return mAdapter;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Any failure returns null, which onPostExecute reports with a long toast asking the user to
      // check the connection.
      return null;
    }

    @Override
    protected void onPostExecute(FacultiesAdapter facultiesAdapter) {
      if (facultiesAdapter != null && faculties != null) {
        faculties.setAdapter(facultiesAdapter);
        faculties.setOnItemClickListener(facultiesAdapter);
        // Search and the IME action are attached only here. search() also returns early while
        // allSpeakers is null.
        search.setOnClickListener(FacultiesActivity.this);
        query.setOnEditorActionListener(new ActionDoneListener());
      } else {
        Toaster.toastLong(FacultiesActivity.this, "인터넷 상태를 확인해 주세요.");
      }
    }
  }

  @Override
  public void onClick(View v) {
    search();
  }

  /**
   * Matches case-insensitively on substrings of each speaker's toString(). For example, the query
   * "KI" becomes "ki" and keeps every speaker whose text contains it. No match hides the list and
   * shows the empty view without changing the adapter.
   */
  public void search() {
    if (allSpeakers == null) {
      return;
    }
    final String keywordString = query.getText().toString();
    if (keywordString.length() > 0) {
      String keyword = keywordString.toLowerCase();
      LogUtils.LOGD(TAG, "keyword=" + keyword);
      List<Speaker> speakers = new ArrayList<Speaker>();
      for (Speaker s : allSpeakers) {
        if (s.toString().toLowerCase().contains(keyword)) {
          speakers.add(s);
        }
      }
      if (speakers.size() == 0) {
        faculties.setVisibility(View.GONE);
        empty.setVisibility(View.VISIBLE);
      } else {
        mAdapter.updateSpeakers(speakers);
        faculties.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);
      }
    } else {
      // An empty query rebuilds the adapter from a fresh copy of allSpeakers, because the old
      // adapter's list may have been narrowed by earlier searches.
      FacultiesAdapter adapter = new FacultiesAdapter(FacultiesActivity.this, new ArrayList<Speaker>(allSpeakers));
      mAdapter = adapter;
      faculties.setAdapter(adapter);
      faculties.setVisibility(View.VISIBLE);
      faculties.setOnItemClickListener(adapter);
      empty.setVisibility(View.GONE);
    }
  }

  class ActionDoneListener implements TextView.OnEditorActionListener {
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      // Only the keyboard's search action is consumed; returning false for other actions lets the
      // default editor handling run.
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        search();
        return true;
      }

      return false;
    }
  }
}
