/*
 * Exercises the faculty screens. The menu routes to the board and to the international ("I") and
 * domestic ("D") lists. The lettered list is checked for its star, search and profile link, and
 * the alphabet indexer is tested on its own. The profile is checked for its sessions, star and
 * mail chooser. Screens are started through the Festival rule, and lists that fill in the
 * background are awaited with waitFor before any row is read.
 */
package kr.dorlatra.encoreseoul2014.ui.faculty;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.dorlatra.encoreseoul2014.Festival;
import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.ui.HomeActivity;
import kr.dorlatra.encoreseoul2014.ui.sessions.SessionDetailsActivity;
import kr.dorlatra.encoreseoul2014.ui.widget.indexablelistview.StringArrayAlphabetIndexer;
import kr.dorlatra.encoreseoul2014.util.SavedManager;

import static kr.dorlatra.encoreseoul2014.Festival.text;
import static kr.dorlatra.encoreseoul2014.Festival.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacultyTest {

    @Rule
    public Festival festival = new Festival();

    /**
     * Blocks until the list's adapter is set, because rows load off the main thread and reading
     * the ListView earlier would see no adapter.
     */
    private static FacultiesActivity faculties(String nationality) {
        final FacultiesActivity activity = Festival.start(FacultiesActivity.class,
                new Intent().putExtra(FacultiesActivity.KEY_NATIONALITY, nationality));
        waitFor(() -> activity.faculties.getAdapter() != null);
        return activity;
    }

    @Test
    public void facultyMenuOpensBoardInternationalAndDomestic() throws Exception {
        HomeActivity home = Festival.start(HomeActivity.class, null);
        Festival.click(home, "Faculty");
        FacultyMenuActivity menu = Festival.next(home, FacultyMenuActivity.class);
        Festival.click(menu, "Board Members");
        Festival.next(menu, BoardFacultyActivity.class);
        Festival.click(menu, "International Faculty");
        assertEquals("I", Festival.next(menu, FacultiesActivity.class).getIntent().getStringExtra(FacultiesActivity.KEY_NATIONALITY));
        Festival.click(menu, "Domestic Faculty");
        assertEquals("D", Festival.next(menu, FacultiesActivity.class).getIntent().getStringExtra(FacultiesActivity.KEY_NATIONALITY));
    }

    @Test
    public void facultyListHasLetterHeadersSearchStarAndProfile() throws Exception {
        FacultiesActivity activity = faculties("I");
        ListView list = activity.faculties;
        ListAdapter adapter = list.getAdapter();
        // The "I" data yields four names: row 0 is Robert Baker under header B and row 3 falls
        // under Y, so headers follow the last name.
        assertEquals(4, adapter.getCount());
        View first = adapter.getView(0, null, list);
        assertEquals("Robert Baker", text(first, R.id.name));
        assertEquals("B", text(first, R.id.header));
        assertEquals("Y", text(adapter.getView(3, null, list), R.id.header));

        // The list's star saves the speaker id at once with no dialog, as the SavedManager check
        // right after shows.
        first.findViewById(R.id.saved).performClick();
        assertTrue(SavedManager.getInstance(activity).getSavedWrapper().speakers.contains("101"));
        list.performItemClick(null, 0, 0);
        assertEquals("101", Festival.next(activity, FacultyProfileActivity.class).getIntent().getStringExtra("faculty.id"));

        EditText query = (EditText) activity.findViewById(R.id.query);
        // Upper-case TANAKA still matches one row, so matching ignores case; the keyboard search
        // action and the search button are both exercised.
        query.setText("TANAKA");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, list.getAdapter().getCount());
        query.setText("nobody");
        activity.findViewById(R.id.search).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // An empty query brings back all four rows and shows the list again.
        query.setText("");
        activity.findViewById(R.id.search).performClick();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());

        // Ends on an empty query after two narrowings, so the list must return to four rows
        // however many searches came before.
        for (String keyword : new String[] {"tanaka", "baker", ""}) {
            query.setText(keyword);
            activity.findViewById(R.id.search).performClick();
        }
        assertEquals("narrowing after a restore keeps the whole list", 4, list.getAdapter().getCount());
    }

    @Test
    public void indexerSkipsLettersWithoutNamesAndHeadsOnlyFirstRows() {
        // Worked example: 26 sections A to Z; Baker and baxter share B regardless of case, Fischer
        // is F and Young is Y.
        StringArrayAlphabetIndexer indexer = new StringArrayAlphabetIndexer(
                new String[] {"Baker", "baxter", "Fischer", "Young"}, "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        assertEquals(26, indexer.getSections().length);
        // Section A has no names, so it maps to the next filled section, B, whose first row is 0.
        assertEquals(0, indexer.getPositionForSection(0));
        assertEquals("C has no names: F's first row", 2, indexer.getPositionForSection(2));
        assertEquals("after Y: the count", 4, indexer.getPositionForSection(25));
        // baxter at row 1 is in section 1 (B) and Young at row 3 in section 24 (Y); mapping B back
        // to a row gives 0, not 1, since only Baker's row heads B.
        assertEquals(1, indexer.getSectionForPosition(1));
        assertEquals(24, indexer.getSectionForPosition(3));
        assertFalse(indexer.getPositionForSection(indexer.getSectionForPosition(1)) == 1);
    }

    @Test
    public void profileShowsSpeakerSessionsStarAndEmail() throws Exception {
        final FacultyProfileActivity activity = Festival.start(FacultyProfileActivity.class,
                new Intent().putExtra(FacultyProfileActivity.KEY_ID, "102"));
        final ListView sessions = (ListView) activity.findViewById(R.id.sessions);
        waitFor(() -> sessions.getAdapter() != null);
        assertEquals("Elena Fischer", text(activity.getWindow().getDecorView(), R.id.name));
        // Details join the affiliation and the country with a newline.
        assertEquals("Rhine Valley Clinic\nGermany", text(activity.getWindow().getDecorView(), R.id.details));
        assertEquals(2, sessions.getAdapter().getCount());
        View lecture = sessions.getAdapter().getView(0, null, sessions);
        assertEquals("Left Main Stenting Today", text(lecture, R.id.primary));
        assertEquals("Wed 24 September, 09:00-09:20\nHall A", text(lecture, R.id.secondary));
        sessions.performItemClick(null, 1, 0);
        // The second session row opens SessionDetailsActivity with the long session id 3.
        assertEquals(3L, Festival.next(activity, SessionDetailsActivity.class).getIntent().getLongExtra("session.id", 0));

        activity.findViewById(R.id.saved).performClick();
        assertTrue(SavedManager.getInstance(activity).getSavedWrapper().speakers.contains("102"));

        assertTrue(activity.findViewById(R.id.email).isEnabled());
        activity.findViewById(R.id.email).performClick();
        // The mail button starts a chooser, and the mail intent travels inside it as EXTRA_INTENT,
        // with the recipient written as the name followed by the address in angle brackets.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Elena Fischer <efischer@example.org>", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void emailStaysDisabledWithoutAddress() {
        final FacultyProfileActivity activity = Festival.start(FacultyProfileActivity.class,
                new Intent().putExtra(FacultyProfileActivity.KEY_ID, "103"));
        waitFor(() -> ((ListView) activity.findViewById(R.id.sessions)).getAdapter() != null);
        // Checked only after the sessions load, so the disabled state is the one set for speaker
        // 103 and not the state before loading.
        assertFalse(activity.findViewById(R.id.email).isEnabled());
    }
}
