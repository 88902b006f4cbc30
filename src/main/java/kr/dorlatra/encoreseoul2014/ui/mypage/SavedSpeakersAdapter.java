/*
 * Backs the saved-speakers list: each row shows a photo, the name over the affiliation, and a
 * saved marker, and a row tap opens FacultyProfileActivity with that speaker's uid. The marker's
 * listener checks the speaker's saved flag. When the flag is set, OK in a confirmation dialog
 * forgets the speaker through SavedManager and drops it from this adapter's own list. Otherwise
 * the speaker is saved and a toast tells where saved speakers appear. Rows open profiles only once
 * the ListView has this adapter set as its item click listener as well.
 */
package kr.dorlatra.encoreseoul2014.ui.mypage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import kr.dorlatra.encoreseoul2014.util.SavedManager;
import kr.dorlatra.encoreseoul2014.util.Toaster;

/**
 * List of saved speakers. Tapping a row opens the profile. The marker removes a speaker after a
 * confirmation, or saves it directly.
 */
public class SavedSpeakersAdapter extends ArrayAdapter<Speaker> implements AdapterView.OnItemClickListener {

	public SavedSpeakersAdapter(Context context, List<Speaker> speakers) {
		super(context, R.layout.list_item_speaker, speakers);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getContext(), FacultyProfileActivity.class);
		intent.putExtra(FacultyProfileActivity.KEY_ID, getItem(position).uid);
		getContext().startActivity(intent);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			// A row is inflated, and its child views cached in a ViewHolder tag, only when no
			// recycled view is passed in; later binds reuse the cached lookups.
			view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_speaker, null);
			holder = new ViewHolder();
			holder.profile = (ImageView) view.findViewById(R.id.profile);
			holder.details = (TextView) view.findViewById(R.id.details);
			holder.saved = (ImageView) view.findViewById(R.id.saved);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final Speaker speaker = getItem(position);

		// The placeholder goes in first, so a recycled row whose speaker has an empty imageUrl
		// does not keep the previous speaker's picture.
		holder.profile.setImageResource(R.drawable.photo);
		if (!TextUtils.isEmpty(speaker.imageUrl)) {
			ImageUtils.setImage(speaker.imageUrl, holder.profile);
		}
		holder.details.setText(speaker.name + "\n" + speaker.affiliation);
		ImageUtils.setSavedImage(speaker.saved, holder.saved);

		// The listener is set again on every bind because rows are reused; each one captures the
		// speaker of the position being bound.
		holder.saved.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (speaker.saved) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle("Delete Saved Speaker").setMessage("Do you want to delete this speaker?")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									SavedManager.getInstance(getContext()).forgetSpeaker(getContext(), speaker);
									// remove takes the speaker out of the adapter's backing list,
									// so its row disappears once notifyDataSetChanged redraws the
									// list.
									remove(speaker);
									notifyDataSetChanged();
									speaker.saved = !speaker.saved;
								}
							}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
				} else {
					Toaster.toastLong(getContext(), "To view your favorites,\nTap My Page / saved speaker");
					SavedManager.getInstance(getContext()).saveSpeaker(getContext(), speaker);
				}
			}
		});
		return view;
	}

	static class ViewHolder {
		ImageView profile;
		TextView details;
		ImageView saved;
	}
}
