/*
 * Lists saved sponsors by name and booth, with a saved icon that toggles the sponsor's saved
 * state. Unsaving needs a confirmation dialog, after which SavedManager forgets the sponsor and
 * its row leaves this list. Saving happens at once, with a hint toast. Tapping a row opens
 * SponsorshipDetilsActivity keyed by the sponsor's sn.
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

import java.util.List;

import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.model.Sponsor;
import kr.dorlatra.encoreseoul2014.ui.sponsorship.SponsorshipDetilsActivity;
import kr.dorlatra.encoreseoul2014.util.ImageUtils;
import kr.dorlatra.encoreseoul2014.util.SavedManager;
import kr.dorlatra.encoreseoul2014.util.Toaster;

public class SavedSponsorsAdapter extends ArrayAdapter<Sponsor> implements AdapterView.OnItemClickListener {

	public SavedSponsorsAdapter(Context context, List<Sponsor> sponsors) {
		super(context, R.layout.list_item_sponsor, sponsors);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Sponsor sponsor = getItem(position);
		Intent intent = new Intent(getContext(), SponsorshipDetilsActivity.class);
		// Only the sponsor's sn is passed to the details screen.
		intent.putExtra(SponsorshipDetilsActivity.KEY_SN, sponsor.sn);
		getContext().startActivity(intent);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_sponsor, null);
			holder = new ViewHolder();
			// The layout's title view shows the sponsor name and its location view shows the
			// booth.
			holder.name = (TextView) view.findViewById(R.id.title);
			holder.location = (TextView) view.findViewById(R.id.location);
			holder.saved = (ImageView) view.findViewById(R.id.saved);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final Sponsor sponsor = getItem(position);

		// The icon is reset on each bind because a recycled row still shows the previous sponsor's
		// state.
		ImageUtils.setSavedImage(sponsor.saved, holder.saved);
		holder.name.setText(sponsor.Shop_name2);
		holder.location.setText(sponsor.Booth);

		ImageView saved = holder.saved;
		// A new listener per bind captures this row's sponsor; keeping the old one would act on
		// the sponsor the view showed before.
		saved.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sponsor.saved) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle("Delete Saved Sponsor").setMessage("Do you want to delete this sponsor?")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The store is updated first, then the row is removed and the
									// list redrawn; last, the flag goes from true to false.
									SavedManager.getInstance(getContext()).forgetSponsor(getContext(), sponsor);
									remove(sponsor);
									notifyDataSetChanged();
									sponsor.saved = !sponsor.saved;
								}
							}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
				} else {
					// The toast tells the user where saved sponsors are listed, and then the
					// sponsor is saved.
					Toaster.toastLong(getContext(), "To view your favorites,\nTap My Page / saved sponsors");
					SavedManager.getInstance(getContext()).saveSponsor(getContext(), sponsor);
				}
			}
		});
		return view;
	}

	static class ViewHolder {

		TextView location;
		TextView name;
		ImageView saved;
	}
}
