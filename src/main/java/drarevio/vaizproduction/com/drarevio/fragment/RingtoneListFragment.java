/*
 * Shows ringtones read from the database under audio, plays the picked one through a single
 * MediaPlayer with a play/pause bar, and shows banner and interstitial ads. reloadData reads the
 * list once per call and installs a new RingtoneListAdapter, whose row taps call back onItemClick.
 * onItemClick resets every item's state, marks the tapped one, and either replays the prepared
 * source or resets the player and prepares the new source asynchronously; onPrepared then calls
 * togglePlayPause to start it. Playback state is kept in three places that must agree: mPrepared,
 * the adapter's selected item and each item's State, redrawn through invalidateViews.
 */
package drarevio.vaizproduction.com.drarevio.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import drarevio.vaizproduction.com.drarevio.R;
import drarevio.vaizproduction.com.drarevio.adapter.RingtoneListAdapter;
import drarevio.vaizproduction.com.drarevio.events.ShowInterstitialAdEvent;
import drarevio.vaizproduction.com.drarevio.model.RingtoneItem;
import drarevio.vaizproduction.com.drarevio.utils.NetworkHelper;

public class RingtoneListFragment extends Fragment {

    @Bind(R.id.list_view)
    ListView lvRingtoneList;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;
    @Bind(R.id.play_pause)
    ImageButton mPlayPause;
    @Bind(R.id.title)
    TextView tvTitle;
    @Bind(R.id.controls_container)
    CardView controlContainer;
    @Bind(R.id.loading)
    AVLoadingIndicatorView loading;
    @Bind(R.id.sort_by_spinner)
    Spinner spinner;
    @Bind(R.id.adView)
    AdView mAdView;

    /**
     * Created and first loaded in onCreateView; onEventMainThread starts a new load only when none
     * is pending and no ad is ready.
     */
    private InterstitialAd mInterstitialAd;


    /**
     * One player reused for every item; created in onCreateView, then released and nulled in
     * onDestroy.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * False from a new source until it has prepared. Until then the player may not start or seek.
     */
    private boolean mPrepared;

    /**
     * Spinner position 0 maps to HOT and any other position to NEW.
     */
    enum SortBy { HOT, NEW }

    /**
     * HOT sorts by download count, highest first; NEW keeps the ascending key order the query
     * returns.
     */
    private SortBy sortBy = SortBy.HOT;

    /**
     * Counts row taps between interstitials: taps raise it 0, 1, 2, 3 and the next tap finds 3,
     * resets it to 0 and shows the ad, so the ad comes on every fourth tap.
     */
    int playCount = 0;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.ringtone_list, container, false);
        // Must come before any use of the @Bind fields below, which are null until then.
        ButterKnife.bind(this, rootView);
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);


        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.sort_by, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A change of order reads the data again rather than resorting the loaded list,
                // since sorting happens only inside reloadData's callback.
                sortBy = (position == 0 ? SortBy.HOT : SortBy.NEW);
                reloadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Init InterstitialAd.
        MobileAds.initialize(getActivity(), getString(R.string.ad_interstitial));
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.ad_interstitial));

        AdRequest interstitialRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(interstitialRequest);

        // The control bar stays hidden until the first row tap, where onItemClick shows it.
        controlContainer.setVisibility(View.GONE);
        reloadData();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Runs after prepareAsync in onItemClick; mPrepared must be set first because
        // togglePlayPause does nothing while it is false, so this call starts the new source.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                loading.setVisibility(View.GONE);
                mPrepared = true;
                togglePlayPause();
            }
        });
        // The bar button drives the same player through togglePlayPause, which ignores taps before
        // any item has prepared.
        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
        // At the end of a ringtone the player stays prepared, so a later tap on the same row can
        // seek to 0 and play again.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlayPause.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_play_arrow_black_36dp));
                // A reload since the tap leaves the new list with no selected item.
                final RingtoneItem ringtoneItem = ((RingtoneListAdapter) lvRingtoneList.getAdapter()).getSelectedItem();
                if (ringtoneItem != null) {
                    ringtoneItem.setState(RingtoneItem.State.PAUSE);
                    lvRingtoneList.invalidateViews();
                }
            }
        });
        return rootView;
    }

    /**
     * Each call issues one single-value read of the whole audio node, ordered by key; the callback
     * builds a fresh item list and adapter. When offline, a snackbar is shown and the read is
     * still issued.
     */
    private void reloadData() {
        progressBar.setVisibility(View.VISIBLE);
        if(!NetworkHelper.isOnline(getActivity())) {
            progressBar.setVisibility(View.GONE);
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.container),"No internet connection!", Snackbar.LENGTH_LONG);
            snackbar.show();
        }
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        Query query =  database.getReference().child("audio").orderByKey();
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The read may end after rotation or leaving the screen, when this fragment is gone.
                if (!isAdded()) return;
                Log.e("@@@", "@@@");
                progressBar.setVisibility(View.GONE);
                List<RingtoneItem> ringtoneItems = new ArrayList<>();
                // Each child snapshot is mapped onto a RingtoneItem, kept in key order.
                for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                    RingtoneItem post = postSnapshot.getValue(RingtoneItem.class);
                    ringtoneItems.add(post);
                }
                if (sortBy == SortBy.HOT) {
                    // hot: most downloaded first
                    Collections.sort(ringtoneItems, new Comparator<RingtoneItem>() {
                        @Override
                        public int compare(RingtoneItem lhs, RingtoneItem rhs) {
                            // Swapped arguments give descending order, for example downloads 5,
                            // 12, 3 become 12, 5, 3; Collections.sort is stable, so equal counts
                            // keep their key order.
                            return rhs.getDownload().compareTo(lhs.getDownload());
                        }
                    });
                }
                // A new adapter replaces the old one, so the selected item and every row state
                // start over.
                lvRingtoneList.setAdapter(new RingtoneListAdapter(RingtoneListFragment.this, ringtoneItems));
            }
            @Override
            public void onCancelled(DatabaseError firebaseError) {
                if (!isAdded()) return;
                progressBar.setVisibility(View.GONE);
                Snackbar.make(getActivity().findViewById(R.id.container), "Could not load ringtones!", Snackbar.LENGTH_LONG).show();
            }
        });
    }




    /**
     * Bound to ibMoreRingtone by the view binder; the positive button opens a store listing
     * through the market scheme and falls back to the web address when no activity handles that
     * intent.
     */
    @OnClick(R.id.ibMoreRingtone)
    void doMoreRingtones() {
        new AlertDialog.Builder(getActivity())
                .setTitle("More Ringtones")
                .setMessage("Get More Funny Ringtones!")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final String appPackageName = "com.bestapp.funnyringtones";
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }

    /**
     * isChanged is true when the tapped item is not the adapter's selected one. Every item is set
     * PLAYABLE and the tapped one PAUSE, so at most one row shows an equalizer; the branch below
     * decides whether it turns PLAYING now or after preparing.
     */
    public void onItemClick(int position, boolean isChanged) {

        // The ad is shown by calling the subscriber method directly, not by posting the event.
        if (playCount == 3) {
            playCount = 0;
            onEventMainThread(new ShowInterstitialAdEvent());
        } else {
            playCount++;
        }

        // The slide-in animation replays on every tap, even when the bar is already showing.
        controlContainer.setVisibility(View.VISIBLE);
        controlContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom));
        final RingtoneListAdapter ringtoneListAdapter = (RingtoneListAdapter) lvRingtoneList.getAdapter();
        List<RingtoneItem> ringtoneItems = ringtoneListAdapter.getRingtoneItems();
        for (RingtoneItem item : ringtoneItems) {
            item.setState(RingtoneItem.State.PLAYABLE);
        }

        final RingtoneItem ringtoneItem = ringtoneListAdapter.getItem(position);
        ringtoneItem.setState(RingtoneItem.State.PAUSE);
        ringtoneListAdapter.setSelectedItem(ringtoneItem);
        if (!isChanged && mPrepared) {
            ringtoneItem.setState(RingtoneItem.State.PLAYING);
            mPlayPause.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_pause_black_36dp));
            // Same source, already prepared, so it rewinds and plays without reloading. While it
            // still prepares, the tap loads it again below.
            mMediaPlayer.seekTo(0);
            mMediaPlayer.start();
        } else {
            // Stopping, clearing mPrepared and resetting make togglePlayPause and the same-row
            // branch refuse the old source until onPrepared sets mPrepared again.
            loading.setVisibility(View.VISIBLE);
            mMediaPlayer.stop();
            mPrepared = false;
            mMediaPlayer.reset();
            try {
                mMediaPlayer.setDataSource(ringtoneItem.getSource());
                // Playback starts later in the OnPreparedListener, which also hides the loading
                // indicator. On IOException the indicator is hidden, the user is told and the
                // title is left unchanged.
                mMediaPlayer.prepareAsync();
                tvTitle.setText(ringtoneItem.getTitle());
            } catch (IOException e) {
                e.printStackTrace();
                loading.setVisibility(View.GONE);
                ringtoneItem.setState(RingtoneItem.State.PLAYABLE);
                Toast.makeText(getActivity(), "Could not play this ringtone", Toast.LENGTH_SHORT).show();
            }
        }
        // Redraws the visible rows so their icons match the states set above.
        lvRingtoneList.invalidateViews();
    }

    /**
     * Switches between playing and paused by the player's own isPlaying, keeping the selected
     * item's State and the bar icon in step with it.
     */
    private void togglePlayPause() {
        // Does nothing until an item has been selected and its source has prepared.
        final RingtoneItem ringtoneItem = ((RingtoneListAdapter) lvRingtoneList.getAdapter()).getSelectedItem();
        if (ringtoneItem != null && mPrepared) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                ringtoneItem.setState(RingtoneItem.State.PAUSE);
                mPlayPause.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_play_arrow_black_36dp));
            } else {
                mMediaPlayer.start();
                ringtoneItem.setState(RingtoneItem.State.PLAYING);
                mPlayPause.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_pause_black_36dp));
            }
            lvRingtoneList.invalidateViews();
        }
    }

    /**
     * Reached from EventBus for a posted event and directly from onItemClick. When no ad is ready,
     * a new request starts only if none is loading, and a toast tells the user no ad was shown.
     */
    @Subscribe
    public void onEventMainThread(ShowInterstitialAdEvent event) {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
            Toast.makeText(getActivity(), "Ad did not load", Toast.LENGTH_SHORT).show();
        }

    }

    public static RingtoneListFragment newInstance() {
        return new RingtoneListFragment();
    }

    /**
     * Unregisters from EventBus and frees the player; nulling the field lets the null check skip
     * release on a repeat call.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
