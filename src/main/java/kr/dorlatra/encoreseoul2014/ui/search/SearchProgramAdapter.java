/*
 * Shows matching programs as two-line rows, with the title first and then the time range and
 * category, and opens SessionDetailsActivity for the tapped row. It is both the ListView adapter
 * and its click listener. updatePrograms swaps its contents in place for repeat searches.
 */
package kr.dorlatra.encoreseoul2014.ui.search;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.model.Program;
import kr.dorlatra.encoreseoul2014.ui.sessions.SessionDetailsActivity;
import kr.dorlatra.encoreseoul2014.ui.sessions.SessionDetailsFragment;
import kr.dorlatra.encoreseoul2014.util.LogUtils;

public class SearchProgramAdapter extends ArrayAdapter<Program> implements AdapterView.OnItemClickListener{
    private static final String TAG = LogUtils.makeLogTag(SearchProgramAdapter.class);


	public SearchProgramAdapter(Context context, List<Program> programs) {
		super(context, R.layout.list_item_session, programs);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		LogUtils.LOGD(TAG, "currentTotalSize=" + this.getCount() + ", item=" + this.getItem(position));
		Intent intent = new Intent(getContext(), SessionDetailsActivity.class);
		// The String uid is parsed to long for SessionDetailsFragment.KEY_ID; a non-numeric uid
		// throws NumberFormatException here.
		intent.putExtra(SessionDetailsFragment.KEY_ID, Long.parseLong(getItem(position).uid));
		getContext().startActivity(intent);
	}
	
	/**
	 * Replaces all items in order, so the count afterward equals the list size.
	 */
	public void updatePrograms(List<Program> programs) {
		clear();
		for (Program p : programs) {
			add(p);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Reuses the recycled row's ViewHolder when present and inflates only for new rows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_session, null);
			holder.primary = (TextView) convertView.findViewById(R.id.primary);
			holder.secondary = (TextView) convertView.findViewById(R.id.secondary);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Program program = getItem(position);
		holder.primary.setText(program.title);
		// Example: start 10:00, end 11:00 and category Workshop give "10:00 ~ 11:00", with
		// Workshop on the next line.
		holder.secondary.setText(program.start + " ~ " + program.end + "\n" + program.category);
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView primary;
		TextView secondary;
	}

}
