/*
 * Lists sponsors by shop name and booth, each row with an icon that toggles the sponsor's saved
 * state through SavedManager. The adapter is also the list's item-click listener, which opens the
 * sponsor details screen keyed by the sponsor's sn.
 */
package kr.dorlatra.encoreseoul2014.ui.sponsorship;

import android.content.Context;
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
import kr.dorlatra.encoreseoul2014.util.ImageUtils;
import kr.dorlatra.encoreseoul2014.util.SavedManager;
import kr.dorlatra.encoreseoul2014.util.Toaster;

public class SponsorsAdapter extends ArrayAdapter<Sponsor> implements AdapterView.OnItemClickListener {
    public SponsorsAdapter(final Context context, final List<Sponsor> s) {
        // The layout id passed here is not used to build rows, because getView inflates rows
        // itself.
        super(context, R.layout.list_item_sponsor, s);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        Sponsor sponsor = getItem(position);
        // Only the sn is passed, and the details screen reloads the sponsor from it.
        Intent intent = new Intent(getContext(), SponsorshipDetilsActivity.class);
        intent.putExtra(SponsorshipDetilsActivity.KEY_SN, sponsor.sn);
        getContext().startActivity(intent);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // A new row gets its child views looked up once and cached in a ViewHolder tag. A recycled
        // row reuses that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_sponsor, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.title);
            holder.location = (TextView) convertView.findViewById(R.id.location);
            holder.saved = (ImageView) convertView.findViewById(R.id.saved);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Sponsor sponsor = getItem(position);

        ImageUtils.setSavedImage(sponsor.saved, holder.saved);
        holder.name.setText(sponsor.Shop_name2);
        holder.location.setText(sponsor.Booth);

        final ImageView saved = holder.saved;
        // The listener is replaced on every bind, so a recycled row toggles the sponsor now at its
        // position rather than the one it first showed.
        holder.saved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The saved state is persisted before the in-memory flag and icon flip. The hint
                // toast appears only when saving, not when forgetting.
                if (sponsor.saved) {
                    SavedManager.getInstance(getContext()).forgetSponsor(getContext(), sponsor);
                } else {
                    Toaster.toastLong(getContext(), "To view your favorites,\nTap My Page / saved speaker");
                    SavedManager.getInstance(getContext()).saveSponsor(getContext(), sponsor);
                }
                sponsor.saved = !sponsor.saved;
                ImageUtils.setSavedImage(sponsor.saved, saved);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView location;
        ImageView saved;
    }
}
