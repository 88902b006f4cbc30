/*
 * Lists saved lectures, drawing each row as an HTML block of date, time, theme and name with a
 * saved icon. getView binds a recycled row and attaches a handler to the icon. The handler either
 * unsaves the lecture after a confirmation dialog, which also drops it from this list, or saves it
 * at once. onItemClick opens SessionViewActivity for the tapped lecture.
 */
package kr.dorlatra.encoreseoul2014.ui.mypage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.List;

import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.model.Lecture;
import kr.dorlatra.encoreseoul2014.model.Program;
import kr.dorlatra.encoreseoul2014.ui.sessions.SessionViewActivity;
import kr.dorlatra.encoreseoul2014.util.ImageUtils;
import kr.dorlatra.encoreseoul2014.util.SavedManager;
import kr.dorlatra.encoreseoul2014.util.Toaster;

public class SavedLecturesAdapter extends ArrayAdapter<Lecture> implements AdapterView.OnItemClickListener {

	public SavedLecturesAdapter(Context context, List<Lecture> sessions) {
		super(context, R.layout.list_item_saved_session, sessions);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and then recycled; the ViewHolder tag caches the child views so
		// rebinding skips findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_saved_session, null);
			holder = new ViewHolder();
			holder.saved = (ImageView) convertView.findViewById(R.id.saved);
			holder.details = (TextView) convertView.findViewById(R.id.details);
			holder.primary = (TextView) convertView.findViewById(R.id.primary);
			// Lecture rows put all their text in details, so primary is hidden when the row is
			// inflated and stays hidden when the row is recycled.
			holder.primary.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Lecture lecture = getItem(position);
		StringBuilder builder = new StringBuilder();
		// If the date fails to parse, only the date prefix is missing and the row starts with the
		// time. SAVED_DATE_FORMAT ends in a space, so the time follows the date directly.
		try {
			builder.append(SavedSessionsAdapter.SAVED_DATE_FORMAT.format(Program.DATE_FORMAT.parse(lecture.date)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The text is HTML, so <br> breaks lines: date and time first, then the theme in bold,
		// then the name in blue.
		builder.append(lecture.time + "<br>");
		builder.append("<b>");
		builder.append(lecture.theme);
		builder.append("</b><br>");
		builder.append("<font color=#3b97ff>");
		builder.append(lecture.name);
		builder.append("</font>");

		holder.details.setText(Html.fromHtml(builder.toString()));
		ImageUtils.setSavedImage(lecture.saved, holder.saved);

		ImageView saved = holder.saved;
		// A new listener is set on every bind; otherwise a recycled row would keep a handler bound
		// to the lecture it showed before.
		saved.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lecture.saved) {
					AlertDialog.Builder adBuilder = new AlertDialog.Builder(getContext());
					adBuilder.setTitle("Delete Saved Lecture").setMessage("Do you want to delete this lecture?")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The store forgets the lecture first, then the row leaves
									// this list and the view redraws; last, the flag flips from
									// true to false on the object itself.
									SavedManager.getInstance(getContext()).forgetLecture(getContext(), lecture);
									remove(lecture);
									notifyDataSetChanged();
									lecture.saved = !lecture.saved;

								}
							}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
				} else {
					Toaster.toastLong(getContext(), "To view your favorites,\nTap My Page / saved lecture");
					SavedManager.getInstance(getContext()).saveLecture(getContext(), lecture);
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
		final Lecture lecture = getItem(position);
		Intent intent = new Intent(getContext(), SessionViewActivity.class);
		// Only pid and time are passed, under SessionViewActivity's own keys.
		intent.putExtra(SessionViewActivity.KEY_PID, lecture.pid);
		intent.putExtra(SessionViewActivity.KEY_TIME, lecture.time);
		getContext().startActivity(intent);
	}

}
