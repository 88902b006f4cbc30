/*
 * Builds the rows of a session's detail list: moderators first, then panel speakers, then
 * lectures, and one final row for the user's note and rating. The constructor records where each
 * group starts. getView, onItemClick and getItemViewType all turn a list position back into a
 * group and an index by comparing it with those start positions. Bookmark taps, note saves and
 * ratings are written through SavedManager, and they also flip the fields on the shared Session,
 * Speaker and Lecture objects so that redrawn rows show the new state. A rating is also sent to
 * the event server by an HTTP GET on its own thread.
 */
package kr.dorlatra.encoreseoul2014.ui.sessions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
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

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.model.Lecture;
import kr.dorlatra.encoreseoul2014.model.Session;
import kr.dorlatra.encoreseoul2014.model.Speaker;
import kr.dorlatra.encoreseoul2014.ui.faculty.FacultyProfileActivity;
import kr.dorlatra.encoreseoul2014.util.ImageUtils;
import kr.dorlatra.encoreseoul2014.util.LogUtils;
import kr.dorlatra.encoreseoul2014.util.LoginUtils;
import kr.dorlatra.encoreseoul2014.util.SavedManager;
import kr.dorlatra.encoreseoul2014.util.Toaster;

public class SessionDetailsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private final static String TAG = LogUtils.makeLogTag(SessionDetailsAdapter.class);

    private static final int TYPE_SPEAKER = 0;

    private static final int TYPE_NOTE = 1;

    private final Context context;

    private final Session session;

    static class ViewHolder {
        TextView header;
        ImageView profile;
        TextView details;
        ImageView saved;
        TextView lecturer;

        View noteHolder;
        RatingBar evalbutton;
        RatingBar eval;
        EditText note;
        Button save;
    }

    /**
     * Start position of each group. With 2 moderators and 3 panels, panelHeader is 2 and
     * lectureHeader is 5, so lectures occupy position 5 onward.
     */
    private int moderatorHeader;
    private int panelHeader;
    private int lectureHeader;

    public SessionDetailsAdapter(final Context context, final Session session) {
        this.context = context;
        this.session = session;

        // Moderators always start at position 0.
        moderatorHeader = 0;

        panelHeader = session.moderators.size();

        lectureHeader = session.moderators.size() + session.panels.size();
    }

    @Override
    public int getCount() {
        // Counts one row per moderator, panel speaker and lecture, plus the trailing note row, and
        // treats a null list as empty. For example, 2 moderators, 3 panels and 4 lectures give 10
        // rows, with the note at position 9.
        return (session.moderators != null ? session.moderators.size() : 0)
                + (session.panels != null ? session.panels.size() : 0)
                + (session.lectures != null ? session.lectures.size() : 0)
                + 1;
    }

    @Override
    public Object getItem(int position) {
        // Rows are resolved by position straight from the session lists, so no item object or id
        // is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions below lectureHeader are speakers. With panelHeader 2 and lectureHeader 5,
        // position 3 opens panels.get(1) and position 6 opens lectures.get(1).
        if (position < lectureHeader) {

            LogUtils.LOGD(TAG, "display doctor");

            Speaker speaker;

            if (position < panelHeader) {
                speaker = session.moderators.get(position);
            } else {
                speaker = session.panels.get(position - panelHeader);
            }

            // Only the speaker's uid is handed to the profile screen.
            Intent viewIntent = new Intent(context, FacultyProfileActivity.class);
            viewIntent.putExtra(FacultyProfileActivity.KEY_ID, speaker.uid);
            context.startActivity(viewIntent);
        } else {
            LogUtils.LOGD(TAG, "display lecture");

            Lecture lecture = session.lectures.get(position - lectureHeader);

            // A lecture is identified to SessionViewActivity by its pid together with its time.
            Intent intent = new Intent(context, SessionViewActivity.class);
            intent.putExtra(SessionViewActivity.KEY_PID, lecture.pid);
            intent.putExtra(SessionViewActivity.KEY_TIME, lecture.time);
            context.startActivity(intent);
        }

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final int type = getItemViewType(position);

        ViewHolder holder;

        // With no recycled row, a layout is inflated for the row type and its children are cached
        // in a ViewHolder kept as the view's tag. Because getViewTypeCount returns 2, a speaker
        // view is never recycled into the note row, or the reverse.
        if (view == null) {

            holder = new ViewHolder();

            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (type) {
                // The note layout fills only the note fields of the holder, and the speaker fields
                // stay null.
                case TYPE_NOTE: {
                    view = li.inflate(R.layout.list_item_eval_note, null);
                    holder = new ViewHolder();
                    holder.noteHolder = view.findViewById(R.id.note_holder);
                    holder.evalbutton = (RatingBar) view.findViewById(R.id.eval_button);
                    holder.eval = (RatingBar) view.findViewById(R.id.eval);
                    holder.note = (EditText) view.findViewById(R.id.note);
                    holder.save = (Button) view.findViewById(R.id.save);
                }
                break;
                // The speaker layout fills only the speaker fields, and noteHolder stays null.
                case TYPE_SPEAKER: {
                    view = li.inflate(R.layout.list_item_speaker, null);
                    holder = new ViewHolder();
                    holder.header = (TextView) view.findViewById(R.id.header);
                    holder.profile = (ImageView) view.findViewById(R.id.profile);
                    holder.details = (TextView) view.findViewById(R.id.details);
                    holder.saved = (ImageView) view.findViewById(R.id.saved);
                    holder.lecturer = (TextView) view.findViewById(R.id.lecturer);
                }
                break;
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        switch (type) {
            case TYPE_SPEAKER: {

                // Speaker holders are built without noteHolder, hence the null check.
                if (holder.noteHolder != null) {
                    holder.noteHolder.setVisibility(View.GONE);
                }

                // A title shows only on the first row of each group. An empty group starts at the
                // same position as the next one, and the checks run lecture, then panel, then
                // moderator, so the later group wins. For example, with no moderators position 0
                // reads Panels, and with no speakers at all it reads Lecture.
                if (position == lectureHeader || position == panelHeader || position == moderatorHeader) {
                    if (position == lectureHeader) {
                        holder.header.setText("Lecture");
                    } else if (position == panelHeader) {
                        holder.header.setText("Panels");
                    } else {
                        holder.header.setText("Moderator");
                    }
                    holder.header.setVisibility(View.VISIBLE);
                } else {
                    holder.header.setVisibility(View.GONE);
                }

                // Speaker rows hide the lecturer line and show a profile image.
                if (position < lectureHeader) {
                    holder.lecturer.setVisibility(View.GONE);

                    final Speaker speaker;

                    if (position < panelHeader) {
                        speaker = session.moderators.get(position - moderatorHeader);
                    } else {
                        speaker = session.panels.get(position - panelHeader);
                    }

                    if (speaker != null) {
                        // The placeholder is set first, so a recycled row or a speaker with no
                        // imageUrl never keeps the previous speaker's photo.
                        holder.profile.setImageResource(R.drawable.photo);
                        if (!TextUtils.isEmpty(speaker.imageUrl)) {
                            ImageUtils.setImage(speaker.imageUrl, holder.profile);
                        }
                        holder.details.setText(speaker.name);
                    }

                    ImageUtils.setSavedImage(speaker.saved, holder.saved);
                    final ImageView saved = holder.saved;
                    // The listener is replaced on every bind, so it always acts on the speaker now
                    // in this row. It updates SavedManager according to the current flag, then
                    // flips the in-memory flag and redraws the icon from it.
                    holder.saved.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
                } else {
                    // Lecture rows show the time and theme, show the lecturer name as a tappable
                    // line, and show no profile image.
                    holder.lecturer.setVisibility(View.VISIBLE);
                    final Lecture lecture = session.lectures.get(position - lectureHeader);
                    // Built as HTML so that Html.fromHtml puts the time on its own line above the
                    // theme in bold.
                    String desc = lecture.time + "<br>";
                    desc += ("<b>" + lecture.theme + "</b>");

                    holder.details.setText(Html.fromHtml(desc));

                    holder.lecturer.setText(lecture.name);
                    LogUtils.LOGD(TAG, "lecture=" + lecture.name);

                    holder.lecturer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent viewIntent = new Intent(context, FacultyProfileActivity.class);
                            // the faculty id is the value after '=' in the lecture link
                            viewIntent.putExtra(FacultyProfileActivity.KEY_ID, lecture.lectureLink.split("\\=")[1]);
                            context.startActivity(viewIntent);
                        }
                    });

                    holder.profile.setVisibility(View.GONE);

                    ImageUtils.setSavedImage(lecture.saved, holder.saved);
                    final ImageView saved = holder.saved;
                    // The same toggle as for speakers, applied to the lecture bookmark through
                    // SavedManager.
                    holder.saved.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (lecture.saved) {
                                SavedManager.getInstance(context).forgetLecture(context, lecture);
                            } else {
                                Toaster.toastLong(context, "To view your favorites,\nTap My Page / saved lecture");
                                SavedManager.getInstance(context).saveLecture(context, lecture);
                            }
                            lecture.saved = !lecture.saved;
                            ImageUtils.setSavedImage(lecture.saved, saved);
                        }
                    });
                }
            }
            break;
            // The single note row at the end of the list.
            case TYPE_NOTE: {
                if (holder.noteHolder != null) {
                    holder.noteHolder.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(session.note)) {
                    holder.note.setText(session.note);
                }

                // A stored rating above zero shows the read-only bar holding that value. Zero
                // means not yet rated, so the tappable bar is shown instead.
                if (session.evaluation > 0) {
                    holder.eval.setRating(session.evaluation);
                    holder.eval.setVisibility(View.VISIBLE);
                    holder.evalbutton.setVisibility(View.GONE);
                } else {
                    holder.evalbutton.setVisibility(View.VISIBLE);
                    holder.eval.setVisibility(View.GONE);
                }

                // Final copies for the listeners below, which run long after this bind returns.
                final RatingBar eval = holder.eval;
                final RatingBar evalButton = holder.evalbutton;
                // Puts the stored note into the field only when one exists. An empty note leaves
                // the field's current text as it is.
                if (!TextUtils.isEmpty(session.note)) {
                    holder.note.setText(session.note);
                }
                final EditText note = holder.note;
                holder.save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The field text is copied into session.note before SavedManager persists
                        // the session, so the shared Session object holds the note too.
                        session.note = note.getText().toString();
                        SavedManager.getInstance(context).saveNote(context, session);
                        Toaster.toastShort(context, "The note has been saved.");
                    }
                });

                // Returning true consumes every touch, so this bar never changes its own rating.
                // Lifting the finger opens a dialog that has its own RatingBar instead.
                holder.evalbutton.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                LayoutInflater inflater = LayoutInflater.from(context);
                                View view = inflater.inflate(R.layout.view_evalutaion, null);
                                final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
                                new AlertDialog.Builder(context)
                                        .setTitle("Session Evaluation")
                                        .setView(view)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                // The score is sent on a new thread because Android
                                                // does not allow network calls on the main thread.
                                                // The response body is closed without being read.
                                                new Thread(new Runnable() {
                                                    public void run() {
                                                        // The rating is cast to int before sending, so 3.5
                                                        // stars goes out as score 3.
                                                        Request request = new Request.Builder()
                                                                .url("http://www.event-host.example/app2014/score.asp?phoneNumber=" + Uri.encode(LoginUtils.getPhoneNumber(context))
                                                                        + "&" + "deviceID=" + LoginUtils.getDeviceId(context)
                                                                        + "&" + "pid=" + session.uid
                                                                        + "&" + "score=" + (int) ratingBar.getRating()
                                                                ).get().build();
                                                        try {
                                                            OkHttpClient client = new OkHttpClient();
                                                            client.newCall(request).execute().body().close();

                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }).start();
                                                // The visible bar takes the float rating, while
                                                // session.evaluation keeps the truncated int that is
                                                // saved locally. For example, 3.5 is shown but 3 is
                                                // stored.
                                                eval.setRating(ratingBar.getRating());
                                                eval.setVisibility(View.VISIBLE);
                                                evalButton.setVisibility(View.GONE);

                                                session.evaluation = (int) ratingBar.getRating();

                                                SavedManager.getInstance(context).saveEvaluation(context, session);
                                                Toaster.toastShort(context, "The session has been evaluated.");
                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Cancel only closes the dialog. No rating is stored
                                                // or sent.
                                                dialog.dismiss();
                                            }
                                        })
                                        .create().show();
                                break;
                        }
                        return true;
                    }

                });

            }
            break;
            default:
                break;
        }

        return view;

    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the note row. With 10 rows, position 9 is TYPE_NOTE and
        // positions 0 to 8 are TYPE_SPEAKER.
        return (position == getCount() - 1 ? TYPE_NOTE : TYPE_SPEAKER);
    }

    @Override
    public int getViewTypeCount() {
        // Speaker and note rows use separate layouts, which keeps their recycled views apart.
        return 2;
    }

}
