/*
 * Binds each RingtoneItem to a row: its title, an icon picked from the item's state, and two click
 * handlers. A tap on the row passes the position back to RingtoneListFragment.onItemClick,
 * flagging whether it differs from selectedItem; the fragment then changes item states and calls
 * invalidateViews, which runs getView again to redraw the icons. A tap on the settings button
 * raises the item's download count, writes the record to the database under audio/<index>, and
 * opens RingtoneSettingDialogFragment for that item.
 */
package drarevio.vaizproduction.com.drarevio.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;

import drarevio.vaizproduction.com.drarevio.R;
import drarevio.vaizproduction.com.drarevio.fragment.RingtoneListFragment;
import drarevio.vaizproduction.com.drarevio.fragment.RingtoneSettingDialogFragment;
import drarevio.vaizproduction.com.drarevio.model.Ringtone;
import drarevio.vaizproduction.com.drarevio.model.RingtoneItem;

/**
 * Row adapter for ringtones. The list passed in stays shared with the fragment, which changes item
 * states through getRingtoneItems() and then invalidates views.
 */
public class RingtoneListAdapter extends ArrayAdapter<RingtoneItem> {

    List<RingtoneItem> ringtoneItems;
    RingtoneListFragment fragment;
    /**
     * Set by the fragment on each row tap and compared by file name in the row handler; null means
     * no row has been tapped since this adapter was built.
     */
    RingtoneItem selectedItem;

    /**
     * Static, so one pair of tints serves every row; both are rebuilt from the current activity
     * each time an adapter is constructed.
     */
    private static ColorStateList sColorStatePlaying;
    private static ColorStateList sColorStateNotPlaying;


    /**
     * Needs fragment.getActivity() to be non-null; resource id 0 is passed because getView
     * inflates its own row layout.
     */
    public RingtoneListAdapter(RingtoneListFragment fragment, List<RingtoneItem> ringtoneList) {
        super(fragment.getActivity(), 0, ringtoneList);
        this.ringtoneItems = ringtoneList;
        this.fragment = fragment;
        initializeColorStateLists(fragment.getActivity());
    }

    private static void initializeColorStateLists(Context ctx) {
        sColorStateNotPlaying = ColorStateList.valueOf(ctx.getResources().getColor(R.color.media_item_icon_not_playing));
        sColorStatePlaying = ColorStateList.valueOf(ctx.getResources().getColor(R.color.media_item_icon_playing));
    }

    /**
     * Caches a row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder {
        RelativeLayout rlParent;
        TextView tvTitle;
        TextView tvDuration;
        ImageView ivPlayBack;
        ImageButton ibRingtoneSetting;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a new row is inflated and looked up; a recycled convertView already carries its
        // ViewHolder as its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ringtone_item, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.rlParent = (RelativeLayout) convertView.findViewById(R.id.parent);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
            viewHolder.ivPlayBack = (ImageView) convertView.findViewById(R.id.play_eq);
            viewHolder.ibRingtoneSetting = (ImageButton) convertView.findViewById(R.id.ibSetRingtone);
            convertView.setTag(viewHolder);
        }
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        final RingtoneItem ringtoneItem = getItem(position);

        viewHolder.tvTitle.setText(ringtoneItem.getTitle());
        // Each state picks one icon: PLAYABLE gets the play arrow in the not-playing tint, PLAYING
        // the animated equalizer and PAUSE the still equalizer, both in the playing tint.
        if (ringtoneItem.getState() == RingtoneItem.State.PLAYABLE) {
            playable(getContext(), viewHolder);
        } else if (ringtoneItem.getState() == RingtoneItem.State.PLAYING) {
            playing(getContext(), viewHolder);
        } else if (ringtoneItem.getState() == RingtoneItem.State.PAUSE) {
            pause(getContext(), viewHolder);
        }
        // Listeners are set again on every bind, so a recycled row's handlers capture the item at
        // this position, not the one it showed before.
        viewHolder.ibRingtoneSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FirebaseDatabase database = FirebaseDatabase.getInstance();
                // The item's index, as text, is its child key under audio, so setValue replaces
                // that whole record.
                final DatabaseReference ringtoneRef = database.getReference().child("audio").child(ringtoneItem.getIndex().toString());

                // The count is raised on the shared list item before the record is built from it,
                // for example 4 becomes 5; the HOT order on screen is not redone until the next
                // reload.
                ringtoneItem.setDownload(ringtoneItem.getDownload() + 1);
                // The write is asynchronous and its result is only logged; the dialog below opens
                // without waiting for it.
                ringtoneRef.setValue(new Ringtone(ringtoneItem), new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                        if (firebaseError != null) {
                            Log.e("@@@", firebaseError.getMessage());
                        } else {
                            Log.e("@@@", "success!");
                        }
                    }
                });

                DialogFragment newFragment = RingtoneSettingDialogFragment.newInstance(ringtoneItem);
                newFragment.show(fragment.getActivity().getSupportFragmentManager(), "dialog");
            }
        });

        viewHolder.rlParent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Items match by file name, not identity; a tap on the already selected row passes
                // false, which lets the fragment rewind and replay a prepared source instead of
                // loading it again.
                if (selectedItem != null && ringtoneItem.getFileName().equals(selectedItem.getFileName())) {
                    fragment.onItemClick(position, false);
                } else fragment.onItemClick(position, true);
            }
        });
        return convertView;
    }

    /**
     * Each call fetches the equalizer drawable, tints it and starts its animation, so every redraw
     * of a PLAYING row restarts it.
     */
    public void playing(Context context, ViewHolder viewHolder) {
        final AnimationDrawable animation = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.ic_equalizer_white_36dp);
        DrawableCompat.setTintList(animation, sColorStatePlaying);
        viewHolder.ivPlayBack.setImageDrawable(animation);
        viewHolder.ivPlayBack.setVisibility(View.VISIBLE);
        animation.start();
    }

    public void pause(Context context, ViewHolder viewHolder) {
        final Drawable equalizerDrawable = ContextCompat.getDrawable(context, R.drawable.ic_equalizer1_white_36dp);
        DrawableCompat.setTintList(equalizerDrawable, sColorStatePlaying);
        viewHolder.ivPlayBack.setImageDrawable(equalizerDrawable);
        viewHolder.ivPlayBack.setVisibility(View.VISIBLE);
    }

    public void playable(Context context, ViewHolder viewHolder) {

        final Drawable playDrawable = ContextCompat.getDrawable(context, R.drawable.ic_play_arrow_black_36dp);
        DrawableCompat.setTintList(playDrawable, sColorStateNotPlaying);
        viewHolder.ivPlayBack.setImageDrawable(playDrawable);
        viewHolder.ivPlayBack.setVisibility(View.VISIBLE);
    }


    /**
     * Returns the same list the fragment passed in, so states changed through it show on the next
     * invalidateViews.
     */
    public List<RingtoneItem> getRingtoneItems() {
        return ringtoneItems;
    }

    public RingtoneItem getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(RingtoneItem selectedItem) {
        this.selectedItem = selectedItem;
    }
}
