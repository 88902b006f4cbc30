/*
 * Adapter for the faculty list that also acts as its section indexer and row click handler. It
 * keeps a StringArrayAlphabetIndexer built from the speakers' last names in list order over the
 * letters A to Z, and rebuilds it whenever the list is replaced. getView uses the indexer to show
 * a letter header only on the first row of each section. Rows show name, affiliation, nationality,
 * photo and a saved toggle that writes to SavedManager. A row click opens FacultyProfileActivity
 * with the speaker's uid.
 */
package kr.dorlatra.encoreseoul2014.ui.faculty;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.model.Speaker;
import kr.dorlatra.encoreseoul2014.ui.widget.indexablelistview.StringArrayAlphabetIndexer;
import kr.dorlatra.encoreseoul2014.util.ImageUtils;
import kr.dorlatra.encoreseoul2014.util.LogUtils;
import kr.dorlatra.encoreseoul2014.util.SavedManager;
import kr.dorlatra.encoreseoul2014.util.Toaster;

public class FacultiesAdapter extends ArrayAdapter<Speaker> implements SectionIndexer, AdapterView.OnItemClickListener {

  private static final String TAG = LogUtils.makeLogTag(FacultiesAdapter.class);

  private SectionIndexer mIndexer;

  private static final String SECTIONS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

  public FacultiesAdapter(Context c, List<Speaker> objects) {
    super(c, R.layout.list_item_speaker, objects);
    // Holds one last name per position, in the same order as the adapter rows, so the indexer's
    // positions line up with list positions.
    final String[] sections = new String[objects.size()];
    int i = 0;
    for (Speaker s : objects) {
      sections[i++] = s.lastName;
    }

    mIndexer = new StringArrayAlphabetIndexer(sections, SECTIONS);
    LogUtils.LOGD(TAG, "facultiesAdapter initialized. The number of speakers=" + objects.size());
  }

  /**
   * clear() and add() change the list passed to the constructor, so callers holding that list see
   * it narrowed. The indexer is rebuilt from the new names so the headers follow the filtered
   * rows.
   */
  public void updateSpeakers(List<Speaker> objects) {
    final String[] sections = new String[objects.size()];
    int i = 0;
    clear();
    for (Speaker s : objects) {
      sections[i++] = s.lastName;
      add(s);
    }

    mIndexer = new StringArrayAlphabetIndexer(sections, SECTIONS);
    notifyDataSetChanged();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    final String uid = getItem(position).uid;
    LogUtils.LOGD(TAG, "totalCount=" + getCount() + ", item=" + getItem(position));

    final Intent intent = new Intent(getContext(), FacultyProfileActivity.class);
    intent.putExtra(FacultyProfileActivity.KEY_ID, uid);
    getContext().startActivity(intent);
  }

  /**
   * Left and right edges of a row's saved icon. They are recorded only when getView reuses a row,
   * so both stay 0 until a row is first recycled.
   */
  private int startX;

  private int endX;

  public int getStartX() {
    return startX;
  }

  public int getEndX() {
    LogUtils.LOGD(TAG, "startX=" + startX + ", endX=" + endX);
    return endX;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final ViewHolder holder;
    if (convertView == null) {
      final LayoutInflater inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Rows use this layout and not the one given to super, because getView always inflates its
      // own.
      convertView = inflator.inflate(R.layout.list_item_grouped_faculty, null);
      holder = new ViewHolder();
      holder.header = (TextView) convertView.findViewById(R.id.header);
      holder.name = (TextView) convertView.findViewById(R.id.name);
      holder.details = (TextView) convertView.findViewById(R.id.details);
      holder.saved = (ImageView) convertView.findViewById(R.id.saved);
      holder.profile = (ImageView) convertView.findViewById(R.id.profile);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
      startX = holder.saved.getLeft();
      endX = holder.saved.getRight();
    }
    final Speaker speaker = getItem(position);
    holder.name.setText(speaker.firstName + " " + speaker.lastName);
    holder.details.setText(speaker.affiliation + "\n" + speaker.nationality);
    ImageUtils.setSavedImage(speaker.saved, holder.saved);

    final int section = getSectionForPosition(position);
    // A header shows only where this row is the first position of its section. For example, if
    // section B starts at position 3, row 3 shows B and row 4, also in B, hides its header.
    if (getPositionForSection(section) == position) {
      holder.header.setVisibility(View.VISIBLE);
      holder.header.setText(getSections()[section].toString());
    } else {
      holder.header.setVisibility(View.GONE);
    }
    // Reset to the placeholder before loading, so a recycled row does not keep the previous
    // speaker's photo when imageUrl is empty.
    holder.profile.setImageResource(R.drawable.photo);
    if (!TextUtils.isEmpty(speaker.imageUrl)) {
      ImageUtils.setImage(speaker.imageUrl, holder.profile);
    }
    final ImageView saved = holder.saved;
    // Replaced on every bind so the listener captures this position's speaker and not the one the
    // recycled view last showed. It updates SavedManager first, then flips the flag and the icon.
    holder.saved.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (speaker.saved) {
          SavedManager.getInstance(getContext()).forgetSpeaker(getContext(), speaker);
        } else {
          Toaster.toastLong(getContext(), "To view your favorites,\nTap My Page / saved speaker");
          SavedManager.getInstance(getContext()).saveSpeaker(getContext(), speaker);
        }
        speaker.saved = !speaker.saved;
        ImageUtils.setSavedImage(speaker.saved, saved);
      }
    });
    return convertView;
  }

  static class ViewHolder {
    TextView header;

    TextView name;

    TextView details;

    ImageView profile;

    ImageView saved;
  }

  @Override
  public Object[] getSections() {
    // These guards return one blank section, or -1, when no indexer is set.
    return mIndexer == null ? new String[] { " " } : mIndexer.getSections();
  }

  @Override
  public int getPositionForSection(int section) {
    return mIndexer == null  ? -1 : mIndexer.getPositionForSection(section);
  }

  @Override
  public int getSectionForPosition(int position) {
    return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
  }
}
