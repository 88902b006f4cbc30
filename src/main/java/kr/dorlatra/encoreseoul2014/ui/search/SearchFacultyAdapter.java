/*
 * Lists searched speakers as rows with a photo and an HTML-formatted name, affiliation and
 * nationality. Tapping a row opens FacultyProfileActivity for that speaker. The same object serves
 * as both the ListView's adapter and its item-click listener. updateSpeakers replaces the contents
 * in place, so a list already showing this adapter can be refreshed without reassigning it.
 */
package kr.dorlatra.encoreseoul2014.ui.search;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.model.Speaker;
import kr.dorlatra.encoreseoul2014.ui.faculty.FacultyProfileActivity;
import kr.dorlatra.encoreseoul2014.util.ImageUtils;
import kr.dorlatra.encoreseoul2014.util.LogUtils;

public class SearchFacultyAdapter extends ArrayAdapter<Speaker> implements AdapterView.OnItemClickListener{
    private static final String TAG = LogUtils.makeLogTag(SearchFacultyAdapter.class);

	public SearchFacultyAdapter(Context context, List<Speaker> speakers) {
		super(context, R.layout.list_item_speaker_without_heart, speakers);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		LogUtils.LOGD(TAG, "currentTotalSize=" + this.getCount() + ", item=" + this.getItem(position));
		Intent intent = new Intent(getContext(), FacultyProfileActivity.class);
		// Only the speaker's uid is passed, under FacultyProfileActivity.KEY_ID, not the Speaker
		// object.
		intent.putExtra(FacultyProfileActivity.KEY_ID, getItem(position).uid);
		getContext().startActivity(intent);
	}
	
	/**
	 * Clears, then re-adds every speaker in order, so the rows always match the given list; an
	 * empty list leaves no rows.
	 */
	public void updateSpeakers(List<Speaker> speakers) {
		clear();
		for (Speaker speaker : speakers) {
			add(speaker);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is given; recycled rows reuse the
		// ViewHolder stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_speaker_without_heart, null);
			holder.profile = (ImageView) convertView.findViewById(R.id.profile);
			holder.details = (TextView) convertView.findViewById(R.id.details);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Speaker speaker = getItem(position);
		// The placeholder is set first so that a recycled row whose speaker has an empty imageUrl
		// does not keep the previous speaker's picture.
		holder.profile.setImageResource(R.drawable.photo);
		if (!TextUtils.isEmpty(speaker.imageUrl)) {
			ImageUtils.setImage(speaker.imageUrl, holder.profile);
		}
		String name = speaker.firstName+" "+speaker.lastName;
		String affil = speaker.affiliation+"<br>";
		String nation = speaker.nationality;
		holder.details.setText(Html.fromHtml("<b>"+name+"</b><br>"+affil+nation));
		return convertView;
	}
	
	static class ViewHolder {
		ImageView profile;
		TextView details;
	}

}
