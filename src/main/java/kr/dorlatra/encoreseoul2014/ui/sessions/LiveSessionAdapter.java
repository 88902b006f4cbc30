/*
 * Feeds an Android list with one row per speaker of a Session, followed by a single
 * note-and-evaluation row at the end. Rows run in a fixed order: moderators, panels, one MC row
 * when the session has an MC, then for each live session its operators, IVUS and TEE speakers. The
 * constructor turns the session's list sizes into row boundaries, namely the header positions and
 * each live session's first row. getView, onItemClick and getItemViewType all map a flat position
 * back through those boundaries. Speaker rows open a profile screen on click and toggle a saved
 * flag, and the last row edits and stores the session's note and rating through SavedManager.
 */
package kr.dorlatra.encoreseoul2014.ui.sessions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.model.LiveSession;
import kr.dorlatra.encoreseoul2014.model.Session;
import kr.dorlatra.encoreseoul2014.model.Speaker;
import kr.dorlatra.encoreseoul2014.ui.faculty.FacultyProfileActivity;
import kr.dorlatra.encoreseoul2014.util.ImageUtils;
import kr.dorlatra.encoreseoul2014.util.LogUtils;
import kr.dorlatra.encoreseoul2014.util.SavedManager;
import kr.dorlatra.encoreseoul2014.util.Toaster;

/**
 * Acts as both the adapter and the item-click listener, so the list has to register it in both
 * roles. Row positions are computed once in the constructor, so the session's lists must keep
 * their sizes while the adapter is in use.
 */
public class LiveSessionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private static final String TAG = LogUtils.makeLogTag(LiveSessionAdapter.class);

    /**
     * Shared with the click handlers: the note text and evaluation are written onto this same
     * object before SavedManager stores it.
     */
    private final Session session;

    /**
     * Total number of rows, including the trailing note row; fixed at construction.
     */
    private final int count;
    private final Context context;

    /**
     * These values must stay within 0 to getViewTypeCount() - 1 for the list's view recycling.
     */
    private static final int TYPE_SPEAKER = 0;
    private static final int TYPE_NOTE = 1;

    /**
     * Pairs a live session with the position of its first row, so callers can subtract that
     * position to get the offset inside the session's operator, IVUS and TEE rows.
     */
    static class LiveSessionWrapper {
        LiveSession liveSession;
        int startingIndex;
    }

    /**
     * First row of each live session, in the same order as session.liveSessions and never
     * decreasing. getLiveSessionByPosition relies on both properties to map a row back to its
     * session.
     */
    private List<Integer> liveSessionStartingIndex = new ArrayList<Integer>();
    /**
     * Positions where the Operators, IVUS Interpreter and TEE Interpreter labels are drawn; one
     * position may appear in more than one of these sets.
     */
    private Set<Integer> operatorHeaders = new TreeSet<Integer>();
    private Set<Integer> ivusHeaders = new TreeSet<Integer>();
    private Set<Integer> teeHeaders = new TreeSet<Integer>();

    /**
     * panelHeader is the first panel row and equals the moderator count. mcHeader is the MC row
     * when there is an MC and otherwise stays 0, the same value as moderatorHeader.
     */
    private int panelHeader;
    private int mcHeader;
    private int moderatorHeader;

    /**
     * Number of moderator, panel and MC rows, which is also the position of the first live-session
     * row.
     */
    private int lastNonLiveSessionPosition;

    /**
     * Requires non-null moderators, panels and liveSessions lists; mc, operators, ivus and tee may
     * be null. Example: 2 moderators, 3 panels and an MC give panelHeader 2, mcHeader 5 and
     * lastNonLiveSessionPosition 6. A live session with 2 operators and 1 IVUS then starts at 6,
     * with its IVUS header at 8. A next session with 1 operator and 2 TEE starts at 9, with its
     * TEE header at 10, which makes count 6 + 6 + 1 = 13.
     */
    public LiveSessionAdapter(Context context, Session session) {
        this.context = context;
        this.session = session;

        moderatorHeader = 0;
        panelHeader = session.moderators.size();

        lastNonLiveSessionPosition = 0;
        // moderators and panels
        lastNonLiveSessionPosition += panelHeader + session.panels.size();

        // mc
        if (session.mc != null && session.mc.size() > 0) {
            mcHeader = panelHeader + session.panels.size();
            lastNonLiveSessionPosition += 1;
        }

        // Running total of rows across the live sessions processed so far; each session's header
        // positions are lastNonLiveSessionPosition plus this total.
        int liveSessionRows = 0;
        for (LiveSession ls : session.liveSessions) {
            liveSessionStartingIndex.add(lastNonLiveSessionPosition + liveSessionRows);
            // The operator header is added even when a session has no operators. That position
            // then coincides with the session's IVUS or TEE header, or with the next session's
            // start if the session has no rows at all.
            operatorHeaders.add(lastNonLiveSessionPosition + liveSessionRows);
            liveSessionRows += ls.operators != null ? ls.operators.size() : 0;

            // IVUS and TEE headers are added only when their list is non-empty, so an empty group
            // gets no label.
            if (ls.ivus != null && ls.ivus.size() > 0) {
                ivusHeaders.add(lastNonLiveSessionPosition + liveSessionRows);
            }
            liveSessionRows += ls.ivus != null ? ls.ivus.size() : 0;

            if (ls.tee != null && ls.tee.size() > 0) {
                teeHeaders.add(lastNonLiveSessionPosition + liveSessionRows);
            }
            liveSessionRows += ls.tee != null ? ls.tee.size() : 0;
        }

        LogUtils.LOGD(TAG, "lastNonLiveSessionPosition= " + lastNonLiveSessionPosition);
        LogUtils.LOGD(TAG, "operationHeader= " + operatorHeaders.toString());
        LogUtils.LOGD(TAG, "ivusHeaders= " + ivusHeaders.toString());
        LogUtils.LOGD(TAG, "teeHeaders= " + teeHeaders.toString());

        count = lastNonLiveSessionPosition + liveSessionRows + 1; // 1 for note
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * No item objects or stable IDs are exposed; clicks and binding work from the position alone.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without this check, the note row, which lies past all live-session rows, would be
        // resolved as a row of the last live session.
        if (position == getCount() - 1) {
            // for note, nothing
            return;
        }

        // Positions before lastNonLiveSessionPosition map directly onto the moderators, then the
        // panels, then the first entry of mc.
        if (position < lastNonLiveSessionPosition) {
            LogUtils.LOGD(TAG, "display doctor");
            Speaker speaker = null;
            if (position < panelHeader) {
                // moderator
                speaker = session.moderators.get(position);
            } else if (position < (panelHeader + session.panels.size())) {
                speaker = session.panels.get(position - panelHeader);
            } else {
                // mc
                speaker = session.mc.get(0);
            }
            // The profile screen receives only the speaker's uid and is started from the adapter's
            // context.
            Intent intent = new Intent(context, FacultyProfileActivity.class);
            intent.putExtra(FacultyProfileActivity.KEY_ID, speaker.uid);
            context.startActivity(intent);

        } else {
            // live sessions
            LiveSessionWrapper wrapper = getLiveSessionByPosition(position);
            if (wrapper != null) {
                LiveSession liveSession = wrapper.liveSession;
                // Example: if the second live session starts at 9 with 1 operator, no IVUS and 2
                // TEE, position 11 gives normalizedPosition 2. That skips the operator and IVUS
                // checks and picks tee index 2 - 1 - 0 = 1.
                int normalizedPosition = position - wrapper.startingIndex;
                // A null operator list counts as zero rows, as in the constructor.
                int operators = liveSession.operators != null ? liveSession.operators.size() : 0;
                Speaker speaker = null;
                if (normalizedPosition < operators) {
                    // operators
                    speaker = liveSession.operators.get(normalizedPosition);

                } else if (liveSession.ivus != null
                        && normalizedPosition - operators < liveSession.ivus.size()) {
                    // ivus
                    speaker = liveSession.ivus.get(normalizedPosition - operators);

                } else if (liveSession.tee != null && liveSession.tee.size() > 0) {
                    // tee, placed after the ivus rows
                    speaker = liveSession.tee.get(normalizedPosition - operators
                            - (liveSession.ivus != null ? liveSession.ivus.size() : 0));
                }

                // speaker stays null when the offset falls into no group, and then nothing is
                // launched.
                if (speaker != null) {
                    Intent intent = new Intent(context, FacultyProfileActivity.class);
                    intent.putExtra(FacultyProfileActivity.KEY_ID, speaker.uid);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Returns null for positions before the live-session rows, or when there are no live sessions.
     * Otherwise it scans the starting indices from the last one down and takes the first that is
     * at or below the position. Sessions that share a start index because one has zero rows
     * therefore resolve to the later session.
     */
    private LiveSessionWrapper getLiveSessionByPosition(int position) {
        LiveSessionWrapper returnValue = null;
        if (position < lastNonLiveSessionPosition) {
            return null;
        }

        for (int i=liveSessionStartingIndex.size()-1; i>=0; i--) {
            int startingIndex = liveSessionStartingIndex.get(i);
            if (position >= startingIndex) {
                LiveSessionWrapper wrapper = new LiveSessionWrapper();
                wrapper.liveSession = session.liveSessions.get(i);
                wrapper.startingIndex = startingIndex;
                returnValue = wrapper;
                break;
            }
        }
        return returnValue;
    }

    /**
     * Binds one row. It reuses or builds a ViewHolder for the row's view type and resets the parts
     * a recycled row may carry over. It then fills either a speaker row (header label,
     * live-session info, photo, name, saved icon) or the note row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);

        ViewHolder holder;
        // Views are recycled only within the same view type, so a holder taken from getTag always
        // matches the layout needed for this position.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (type) {
                case TYPE_SPEAKER:
                    convertView = inflater.inflate(R.layout.list_item_speaker_live_session, null);

                    holder = new ViewHolder();
                    holder.header = (TextView)convertView.findViewById(R.id.header);
                    holder.profile = (ImageView)convertView.findViewById(R.id.profile);
                    holder.details = (TextView)convertView.findViewById(R.id.details);
                    holder.saved = (ImageView)convertView.findViewById(R.id.saved);
                    holder.live = (TextView)convertView.findViewById(R.id.live);
                    break;

                case TYPE_NOTE:
                    convertView = inflater.inflate(R.layout.list_item_eval_note, null);

                    holder = new ViewHolder();
                    holder.noteHolder = convertView.findViewById(R.id.note_holder);
                    holder.evalbutton = (RatingBar)convertView.findViewById(R.id.eval_button);
                    holder.eval = (RatingBar)convertView.findViewById(R.id.eval);
                    holder.note = (EditText)convertView.findViewById(R.id.note);
                    holder.save = (Button)convertView.findViewById(R.id.save);
                    break;
            }
            // The holder is stored on the view so later binds can skip the findViewById lookups.
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }
        // The live-session label is reset first and is shown again below only on a live session's
        // first row. Note-row holders have no live view, hence the null check.
        if (holder.live != null) {
            holder.live.setVisibility(View.GONE);
        }

        switch (type) {
            case TYPE_SPEAKER:
                if (holder.noteHolder != null) {
                    holder.noteHolder.setVisibility(View.GONE);
                }

                final Speaker speaker;
                if (position < lastNonLiveSessionPosition) {
                    // Panels are checked first, so with no moderators panelHeader is also 0 and
                    // row 0 is labeled "Panels". Without panels, panelHeader is the MC row.
                    if (position == panelHeader || position == moderatorHeader || position == mcHeader) {
                        if (position == panelHeader && session.panels.size() > 0) {
                            holder.header.setText("Panels");
                        }
                        else if (position == moderatorHeader && panelHeader > 0) {
                            holder.header.setText("Moderator");
                        }
                        else if (position == mcHeader) {
                            // Only the MC row is left here: without moderators and panels it is
                            // row 0, the same as mcHeader.
                            holder.header.setText("MC");
                        }
                        holder.header.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.header.setVisibility(View.GONE);
                    }

                } else {
                    // Hidden by default so that a recycled row does not keep an earlier header;
                    // the checks below turn it back on where needed.
                    holder.header.setVisibility(View.GONE);

                    if (liveSessionStartingIndex.contains(position)) {
                        LogUtils.LOGD(TAG, "show live session info at" + position);
                        LiveSessionWrapper wrapper = getLiveSessionByPosition(position);
                        // Shows the place and case title of the live session that begins at this
                        // row.
                        holder.live.setText("Place: " + wrapper.liveSession.place + "\nCase: " + wrapper.liveSession.title);
                        holder.live.setVisibility(View.VISIBLE);
                    }

                    // The three checks run in order, so when a position is in several sets the
                    // last match wins. For example, a session with no operators shows IVUS
                    // Interpreter, or TEE Interpreter, on its first row.
                    if (operatorHeaders.contains(position)) {
                        holder.header.setText("Operators");
                        holder.header.setVisibility(View.VISIBLE);
                        LogUtils.LOGD(TAG, "Set the header to operator");
                    }
                    if (ivusHeaders.contains(position)) {
                        holder.header.setText("IVUS Interpreter");
                        holder.header.setVisibility(View.VISIBLE);
                        LogUtils.LOGD(TAG, "Set the header to ivus");
                    }
                    if (teeHeaders.contains(position)) {
                        holder.header.setText("TEE Interpreter");
                        holder.header.setVisibility(View.VISIBLE);
                        LogUtils.LOGD(TAG, "Set the header to tee");
                    }
                }

                // Same mapping as in onItemClick, except that the MC is found by offset. With
                // panelHeader 2 and 3 panels, position 5 gives 5 - 2 = 3, which equals the panel
                // count, so it is the MC row.
                if (position < lastNonLiveSessionPosition) {
                    // moderator
                    if (position < panelHeader) {
                        speaker = session.moderators.get(position - moderatorHeader);
                    } else
                        // mc
                        if (position - panelHeader == session.panels.size()) {
                            speaker = session.mc.get(0);
                        } else {
                            // panel
                            speaker = session.panels.get(position - panelHeader);
                        }

                    if (speaker != null) {
                        // The default photo is set before ImageUtils.setImage is given the URL, so
                        // a recycled row does not show the previous speaker's photo. Speakers
                        // without an imageUrl keep the default photo.
                        holder.profile.setImageResource(R.drawable.photo);
                        if (!TextUtils.isEmpty(speaker.imageUrl)) {
                            ImageUtils.setImage(speaker.imageUrl, holder.profile);
                        }

                        holder.details.setText(speaker.name);
                    }

                    ImageUtils.setSavedImage(speaker.saved, holder.saved);
                    final ImageView saved = holder.saved;
                    // A new listener is set on every bind so that it acts on this row's speaker,
                    // not on the speaker the recycled view last showed. SavedManager is called
                    // before the flag flips, and the icon is then redrawn from the new value
                    // through the captured ImageView.
                    holder.saved.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (speaker.saved) {
                                SavedManager.getInstance(context).forgetSpeaker(context, speaker);

                            } else {
                                // Only saving shows a toast; forgetting does not.
                                Toaster.toastLong(context, "To view your favorites,\nTap My Page / saved speaker");
                                SavedManager.getInstance(context).saveSpeaker(context, speaker);
                            }
                            speaker.saved = !speaker.saved;
                            ImageUtils.setSavedImage(speaker.saved, saved);
                        }
                    });

                    holder.profile.setVisibility(View.VISIBLE);

                } else {
                    // Live-session rows are resolved as in onItemClick: the session's first row is
                    // subtracted, and the offset falls into the operators, then the IVUS rows,
                    // then the TEE rows.
                    LiveSessionWrapper wrapper = getLiveSessionByPosition(position);
                    if (wrapper != null) {
                        LiveSession liveSession = wrapper.liveSession;
                        int normalizedPosition = position - wrapper.startingIndex;
                        int operators = liveSession.operators != null ? liveSession.operators.size() : 0;

                        if (normalizedPosition < operators) {
                            // operators
                            speaker = liveSession.operators.get(normalizedPosition);

                        } else if (liveSession.ivus != null
                                && normalizedPosition - operators < liveSession.ivus.size()) {
                            // ivus
                            speaker = liveSession.ivus.get(normalizedPosition - operators);

                        } else if (liveSession.tee != null && liveSession.tee.size() > 0) {
                            // tee, placed after the ivus rows
                            speaker = liveSession.tee.get(normalizedPosition - operators
                                    - (liveSession.ivus != null ? liveSession.ivus.size() : 0));
                        } else {
                            // The offset fits no group, so no photo or name is set.
                            speaker = null;
                        }

                        if (speaker != null) {
                            holder.profile.setImageResource(R.drawable.photo);
                            if (!TextUtils.isEmpty(speaker.imageUrl)) {
                                ImageUtils.setImage(speaker.imageUrl, holder.profile);
                            }

                            holder.details.setText(speaker.name);
                        }

                        ImageUtils.setSavedImage(speaker.saved, holder.saved);
                        final ImageView saved = holder.saved;
                        holder.saved.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (speaker.saved) {
                                    SavedManager.getInstance(context).forgetSpeaker(context, speaker);

                                } else {
                                    Toaster.toastLong(context, "To view your favorites,\nTap My Page / saved speaker");
                                    SavedManager.getInstance(context).saveSpeaker(context, speaker);
                                }
                                speaker.saved = !speaker.saved;
                                ImageUtils.setSavedImage(speaker.saved, saved);
                            }
                        });

                        holder.profile.setVisibility(View.VISIBLE);
                    }
                }


                break;

            // The note row is always the last position.
            case TYPE_NOTE:
                // handle note
                if (holder.noteHolder != null) {
                    holder.noteHolder.setVisibility(View.VISIBLE);
                }

                // Together with the later non-empty check, the field is set to session.note in
                // both cases, so a recycled note row does not keep stale text.
                if (TextUtils.isEmpty(session.note)) {
                    holder.note.setText(session.note);
                }

                // A stored evaluation above 0 shows eval with that rating and hides evalbutton; an
                // evaluation of 0 or less does the reverse.
                if (session.evaluation > 0) {
                    holder.eval.setRating(session.evaluation);
                    holder.eval.setVisibility(View.VISIBLE);
                    holder.evalbutton.setVisibility(View.GONE);
                }
                else {
                    holder.evalbutton.setVisibility(View.VISIBLE);
                    holder.eval.setVisibility(View.GONE);
                }
                // Captured by the dialog's OK handler so that it can swap the two bars after a
                // rating is chosen.
                final RatingBar eval = holder.eval;
                final RatingBar evalButton = holder.evalbutton;
                if (!TextUtils.isEmpty(session.note)) {
                    holder.note.setText(session.note);
                }
                final EditText note = holder.note;
                // Saving copies the EditText contents into session.note before SavedManager stores
                // the session.
                holder.save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        session.note = note.getText().toString();
                        SavedManager.getInstance(context).saveNote(context, session);
                        Toaster.toastShort(context, "The note has been saved.");
                    }
                });

                // Returning true consumes every touch, so evalbutton never changes its own rating.
                // A finished touch (ACTION_UP) instead opens a dialog with its own rating bar.
                holder.evalbutton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            LayoutInflater inflater = LayoutInflater.from(context);
                            View innerView = inflater.inflate(R.layout.view_evalutaion, null);
                            final RatingBar ratingBar = (RatingBar) innerView.findViewById(R.id.ratingBar);

                            AlertDialog dialog = new AlertDialog.Builder(context)
                                    .setTitle("Session Evaluation")
                                    .setView(innerView)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            eval.setRating(ratingBar.getRating());
                                            eval.setVisibility(View.VISIBLE);
                                            evalButton.setVisibility(View.GONE);

                                            // The float rating is truncated when stored: 3.5 stars
                                            // show as 3.5 on eval but are saved as evaluation 3.
                                            session.evaluation = (int) ratingBar.getRating();
                                            SavedManager.getInstance(context).saveEvaluation(context, session);
                                            Toaster.toastShort(context, "The session has been evaluated.");
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cancel changes nothing on the session or on the
                                            // bars.
                                            dialog.dismiss();
                                        }
                                    })
                                    .create();
                            dialog.show();
                        }
                        return true;
                    }
                });
                break;
        }

        return convertView;
    }

    /**
     * Only the last position is the note row; every other row uses the speaker layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == getCount() - 1) {
            return TYPE_NOTE;
        }

        return TYPE_SPEAKER;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Holds the views of both layouts. Only the fields for the holder's own view type are filled,
     * and the rest stay null.
     */
    static class ViewHolder {
        TextView header;
        ImageView profile;
        ImageView saved;
        TextView details;
        TextView live;

        View noteHolder;
        RatingBar evalbutton;
        RatingBar eval;
        EditText note;
        Button save;
    }
}
