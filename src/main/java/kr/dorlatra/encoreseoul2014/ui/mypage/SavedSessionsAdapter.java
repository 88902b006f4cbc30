/*
 * Lists saved sessions, each row showing the title, the date with start and end times, the room
 * and a saved icon. getView binds rows through a cached ViewHolder. It attaches a
 * confirm-to-delete handler to the icon that tells SavedManager to forget the session and drops
 * the session from this list. Tapping a row opens SessionDetailsActivity with the session's uid
 * parsed as a long. SavedLecturesAdapter also formats its dates with SAVED_DATE_FORMAT, so its
 * pattern affects both lists.
 */
package kr.dorlatra.encoreseoul2014.ui.mypage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.model.Program;
import kr.dorlatra.encoreseoul2014.model.Session;
import kr.dorlatra.encoreseoul2014.ui.sessions.SessionDetailsActivity;
import kr.dorlatra.encoreseoul2014.ui.sessions.SessionDetailsFragment;
import kr.dorlatra.encoreseoul2014.util.ImageUtils;
import kr.dorlatra.encoreseoul2014.util.SavedManager;

public class SavedSessionsAdapter extends ArrayAdapter<Session> implements AdapterView.OnItemClickListener {

	/**
	 * Prints the abbreviated weekday, day of month, a comma and the full month name in US English.
	 * The trailing space lets a time be appended directly.
	 */
	public static final SimpleDateFormat SAVED_DATE_FORMAT = new SimpleDateFormat("EEE dd, MMMM ", Locale.US);

	public SavedSessionsAdapter(Context context, List<Session> sessions) {
		super(context, R.layout.list_item_saved_session, sessions);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_saved_session, null);
			holder = new ViewHolder();
			holder.saved = (ImageView) convertView.findViewById(R.id.saved);
			holder.details = (TextView) convertView.findViewById(R.id.details);
			holder.primary = (TextView) convertView.findViewById(R.id.primary);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Session session = getItem(position);

		// A date that fails to parse is left out; the times and room are still written.
		try {
			// The date and "start ~ end" go on the first line and the room on a second, via \n,
			// since this text is plain rather than HTML.
			holder.details.setText(SAVED_DATE_FORMAT.format(Program.DATE_FORMAT.parse(session.date)) + session.start + " ~ "
					+ session.end + "\n" + session.room);
		} catch (ParseException e) {
			e.printStackTrace();
			holder.details.setText(session.start + " ~ " + session.end + "\n" + session.room);
		}
		holder.primary.setText(session.title);
		ImageUtils.setSavedImage(session.saved, holder.saved);

		// Replaced on every bind so that a recycled row never acts on the session it showed
		// before.
		holder.saved.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a saved session reacts to a tap on the icon; tapping the icon of an unsaved
				// session does nothing.
				if (session.saved) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle("Delete Saved Session").setMessage("Do you want to delete this session?")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The store forgets the session before it leaves this list,
									// and the flag then flips from true to false on the same
									// object.
									SavedManager.getInstance(getContext()).forgetSession(getContext(), session);
									remove(session);
									notifyDataSetChanged();
									session.saved = !session.saved;
								}
							}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView details;
		TextView primary;
		ImageView saved;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Session session = getItem(position);
		String sessionId = session.uid;
		Intent intent = new Intent(getContext(), SessionDetailsActivity.class);
		// uid must hold a decimal number, or parseLong throws NumberFormatException.
		intent.putExtra(SessionDetailsFragment.KEY_ID, Long.parseLong(sessionId));
		getContext().startActivity(intent);
	}
}
