/*
 * A bare Fragment with a factory method; it adds no view or behavior of its own.
 */
package kr.dorlatra.encoreseoul2014.ui.search;

import android.support.v4.app.Fragment;

public class SearchFacultyFragment extends Fragment {
	public static SearchFacultyFragment newInstance() {
		return new SearchFacultyFragment();
	}
}
