/*
 * Lists the notes of saved items, showing each item's title above its note. The list mixes Session
 * and SessionView objects. getView and onItemClick both branch on the runtime type. A Session
 * opens SessionDetailsActivity by its numeric uid, and any other item is cast to SessionView and
 * opens SessionViewActivity by pid and time.
 */
package kr.dorlatra.encoreseoul2014.ui.mypage;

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
import kr.dorlatra.encoreseoul2014.model.Session;
import kr.dorlatra.encoreseoul2014.model.SessionView;
import kr.dorlatra.encoreseoul2014.ui.sessions.SessionDetailsActivity;
import kr.dorlatra.encoreseoul2014.ui.sessions.SessionDetailsFragment;
import kr.dorlatra.encoreseoul2014.ui.sessions.SessionViewActivity;

public class SavedNoteAdapter extends ArrayAdapter<Object> implements AdapterView.OnItemClickListener {

	public SavedNoteAdapter(Context context, List<Object> sessions) {
		super(context, R.layout.list_item_saved_note, sessions);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_saved_note, null);
			holder = new ViewHolder();
			// The holder's details field is bound to the layout's secondary view.
			holder.details = (TextView) convertView.findViewById(R.id.secondary);
			holder.primary = (TextView) convertView.findViewById(R.id.primary);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Object obj = getItem(position);
		// Both types have note and title fields but share no common type here, so each branch
		// casts on its own.
		if (obj instanceof Session) {
			Session session = (Session) obj;
			holder.details.setText(session.note);
			holder.primary.setText(session.title);
		} else {
			// Any item that is not a Session is cast to SessionView, so the list may hold only
			// these two types.
			SessionView session = (SessionView) obj;
			holder.details.setText(session.note);
			holder.primary.setText(session.title);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView details;
		TextView primary;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = getItem(position);
		if (obj instanceof Session) {
			Session session = (Session) obj;
			Intent intent = new Intent(getContext(), SessionDetailsActivity.class);
			// uid is a string parsed into the long the details screen expects; it must hold a
			// decimal number or parseLong throws.
			intent.putExtra(SessionDetailsFragment.KEY_ID, Long.parseLong(session.uid));
			getContext().startActivity(intent);
		} else {
			SessionView session = (SessionView) obj;
			Intent intent = new Intent(getContext(), SessionViewActivity.class);
			intent.putExtra(SessionViewActivity.KEY_PID, session.pid);
			intent.putExtra(SessionViewActivity.KEY_TIME, session.time);
			getContext().startActivity(intent);
		}
	}
}
