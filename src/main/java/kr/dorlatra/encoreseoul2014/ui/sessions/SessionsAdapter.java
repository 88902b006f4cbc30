/*
 * An expandable list adapter with one group per Category and one child per Program in that
 * category's contents. A group row shows the category name with an open or close arrow. A child
 * row shows the time range, room and title, a day header when the date changes, and a bookmark
 * icon that saves or forgets the program through SavedManager. View holders stored in the view
 * tags let recycled rows skip findViewById.
 */
package kr.dorlatra.encoreseoul2014.ui.sessions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.model.Category;
import kr.dorlatra.encoreseoul2014.model.Program;
import kr.dorlatra.encoreseoul2014.util.ImageUtils;
import kr.dorlatra.encoreseoul2014.util.LogUtils;
import kr.dorlatra.encoreseoul2014.util.SavedManager;
import kr.dorlatra.encoreseoul2014.util.Toaster;

public class SessionsAdapter extends BaseExpandableListAdapter {
	private static final String TAG = LogUtils.makeLogTag(SessionsAdapter.class);
	/**
	 * "EEEE" with the US locale gives the full English weekday name, such as "Friday".
	 */
	private static final SimpleDateFormat DAY_OF_WEEK_FORMAT = new SimpleDateFormat("EEEE", Locale.US);

	private final Context mContext;
	/**
	 * Stored as given, so the counts and rows always read its current contents.
	 */
	private final List<Category> mCategories;

	public SessionsAdapter(Context mContext, List<Category> mCategories) {
		this.mContext = mContext;
		this.mCategories = mCategories;
	}

	@Override
	public int getGroupCount() {
		return mCategories.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mCategories.get(groupPosition).contents.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is the program's uid parsed as a long; a non-numeric uid throws
		// NumberFormatException.
		return Long.parseLong(mCategories.get(groupPosition).contents.get(childPosition).uid);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_parent, null);
			holder = new GroupViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.titleTextView);
			holder.divider = convertView.findViewById(R.id.divider);
			holder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		Category header = mCategories.get(groupPosition);
		holder.title.setText(header.name);
		// An expanded group shows the close arrow and hides its divider; a collapsed group shows
		// the open arrow and the divider.
		if (isExpanded) {
			holder.indicator.setImageResource(R.drawable.arr_close);
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.indicator.setImageResource(R.drawable.arr_open);
			holder.divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final Category category = mCategories.get(groupPosition);
		final Program program = category.contents.get(childPosition);
		final ChildViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_child_session, null);
			holder = new ChildViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.dateTextView);
			holder.primary = (TextView) convertView.findViewById(R.id.primary);
			holder.secondary = (TextView) convertView.findViewById(R.id.secondary);
			holder.saved = (ImageView) convertView.findViewById(R.id.saved);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// A day header appears on the first child and on any child whose date differs from the one
		// before it. For dates A, A, B, headers appear only at positions 0 and 2. The header text
		// is the weekday, a comma, then the raw date string.
		if (childPosition == 0) {
			try {
				Date date = Program.DATE_FORMAT.parse(program.date);
				holder.date.setText(DAY_OF_WEEK_FORMAT.format(date) + ", " + program.date);
				holder.date.setVisibility(View.VISIBLE);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			// The comparison uses the raw date strings, so two differently written forms of the
			// same day count as different dates.
			Program previousProgram = category.contents.get(childPosition - 1);
			if (!previousProgram.date.equals(program.date)) {
				LogUtils.LOGD(TAG, "previousPrgoram=" + previousProgram.date + ", currentProgram=" + program.date);
				try {
					Date date = Program.DATE_FORMAT.parse(program.date);
					holder.date.setText(DAY_OF_WEEK_FORMAT.format(date) + ", " + program.date);
					holder.date.setVisibility(View.VISIBLE);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				// Hidden explicitly because a recycled row may still show a header from an earlier
				// bind.
				holder.date.setVisibility(View.GONE);
			}
		}
		// A final copy of the view for the click listener below.
		final ImageView saved = holder.saved;
		holder.primary.setText(program.start + " ~ " + program.end + "\n" + category.room);
		holder.secondary.setText(program.title);
		ImageUtils.setSavedImage(program.saved, holder.saved);
		// The listener is replaced on every bind so that a recycled icon acts on the program now
		// in its row. It saves the change first, then flips the in-memory flag and the icon.
		holder.saved.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (program.saved) {
					SavedManager.getInstance(mContext).forgetProgram(mContext, program);
				} else {
					Toaster.toastLong(mContext, "To view your favorites,\nTap My Page / saved session");
					SavedManager.getInstance(mContext).saveProgram(mContext, program);
				}
				program.saved = !program.saved;
				ImageUtils.setSavedImage(program.saved, saved);
			}
		});
		return convertView;
	}

	private boolean isHeader(Category category, int child) {
		if (child > 0) {
			for (Program program : category.contents) {
			}
		}
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	static class GroupViewHolder {
		TextView title;
		View divider;
		ImageView indicator;
	}

	static class ChildViewHolder {
		TextView primary;
		TextView secondary;
		ImageView saved;
		TextView date;
	}
}
