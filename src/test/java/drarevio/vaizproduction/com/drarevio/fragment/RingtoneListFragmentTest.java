/*
 * Drives MainActivity and its ringtone list under Robolectric. Before each test, the audio node of
 * the in-memory database is seeded from stubs/ringtones.json. Database callbacks, player events
 * and posted toasts run only when the test idles or advances the main looper, so each check comes
 * after the idle that lets the awaited work happen. The tests cover sorting, the offline notice,
 * download counting, playback states, interstitial requests and the more-ringtones intents. They
 * also cover setting a ringtone, through a content provider registered under the media store's
 * authority.
 */
package drarevio.vaizproduction.com.drarevio.fragment;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.R.id;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import drarevio.vaizproduction.com.drarevio.MainActivity;
import drarevio.vaizproduction.com.drarevio.R;
import drarevio.vaizproduction.com.drarevio.adapter.RingtoneListAdapter;
import drarevio.vaizproduction.com.drarevio.events.ShowInterstitialAdEvent;
import drarevio.vaizproduction.com.drarevio.model.RingtoneItem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RingtoneListFragmentTest {

    /**
     * HOT is the expected order by download count, highest first. NEW is key order, where integer
     * keys sort by number, as DataSnapshot.KEY_ORDER defines.
     */
    private static final List<String> HOT = Arrays.asList("Morning Birds", "Digital Beep", "Classic Bell", "Old Phone");
    private static final List<String> NEW = Arrays.asList("Classic Bell", "Morning Birds", "Old Phone", "Digital Beep");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by start, and null in a test that never calls start, which is why finish checks it.
     */
    private ActivityController<MainActivity> controller;
    private RingtoneListFragment fragment;

    @Before
    public void seedDatabase() throws Exception {
        // FirebaseDatabase is a static singleton that lives across tests. Rewriting audio here
        // undoes what an earlier test wrote, such as a changed download count or the one-row tree
        // from setRingtoneFrom.
        Map<?, ?> sample = new ObjectMapper().readValue(new File("stubs/ringtones.json"), Map.class);
        FirebaseDatabase.getInstance().getReference().child("audio").setValue(sample.get("audio"), null);
    }

    @After
    public void finish() {
        if (controller != null) {
            // Ends each started activity before the next test builds another.
            controller.pause().stop().destroy();
        }
    }

    private void start() {
        // setup runs create, start and resume, and idle then runs the posted database callback
        // that fills the list.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        fragment = (RingtoneListFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        // The player plays a source once it knows its media, as a device would have the file.
        for (RingtoneItem item : adapter().getRingtoneItems()) {
            // Duration 3000 ms and preparation delay 0 ms, so a prepared source plays for three
            // seconds of looper time.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getSource()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
    }

    private static void idle() {
        // Runs every task posted to the main looper that is due now; delayed tasks need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RingtoneListAdapter adapter() {
        return (RingtoneListAdapter) fragment.lvRingtoneList.getAdapter();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (RingtoneItem item : adapter().getRingtoneItems()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    private View row(int position) {
        // A null convertView makes the adapter inflate a fresh row with its listeners attached, so
        // clicks on it reach the fragment although the view is not in the list.
        return adapter().getView(position, null, fragment.lvRingtoneList);
    }

    private void tap(int position) {
        row(position).findViewById(R.id.parent).performClick();
        idle();
    }

    private static int iconOf(ImageView view) {
        // Compares icons by the resource id that each drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void browseListsEveryRingtoneMostDownloadedFirstAlsoAfterRotationMidLoad() {
        start();
        assertEquals(HOT, titles());
        assertEquals(View.GONE, fragment.progressBar.getVisibility());

        // Calling the listener directly starts the reload for position 1 without idling. The
        // recreation then happens while that load is pending, and the recreated list must still
        // show HOT.
        fragment.spinner.getOnItemSelectedListener().onItemSelected(fragment.spinner, null, 1, 1);
        controller.recreate();
        fragment = (RingtoneListFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(HOT, titles());
    }

    @Test
    public void sortByNewKeepsKeyOrderAndHotSortsAgain() {
        start();
        // setSelection alone doesn't deliver the selection; idle runs the callback and the reload
        // it starts.
        fragment.spinner.setSelection(1);
        idle();
        assertEquals(NEW, titles());
        fragment.spinner.setSelection(0);
        idle();
        assertEquals(HOT, titles());
    }

    @Test
    public void offlineShowsSnackbarAndStillLoads() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes NetworkHelper.isOnline false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        // The snackbar's text view has its id from the design library's resources, not the app's.
        TextView snackbar = controller.get().findViewById(id.snackbar_text);
        assertEquals("No internet connection!", snackbar.getText().toString());
        assertEquals(View.GONE, fragment.progressBar.getVisibility());
        assertEquals(HOT, titles());
    }

    @Test
    public void setRingtoneButtonCountsTheDownloadAndOpensTheDialog() {
        start();
        row(0).findViewById(R.id.ibSetRingtone).performClick();
        idle();
        // Row 0 in hot order is expected to be the ringtone stored under key "2", read back below.
        assertEquals(13, (int) adapter().getItem(0).getDownload());
        final Map<?, ?>[] stored = new Map<?, ?>[1];
        // The read is posted to the main looper, so stored[0] stays null until the idle below. The
        // one-element array lets the anonymous listener write a result, which it couldn't do to a
        // local variable.
        FirebaseDatabase.getInstance().getReference().child("audio").child("2").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                stored[0] = snapshot.getValue(Map.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        assertEquals(13, stored[0].get("download"));
        // The row's playback state must not be written to the database, only the stored ringtone
        // fields.
        assertFalse(stored[0].containsKey("state"));
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("dialog") instanceof RingtoneSettingDialogFragment);
    }

    @Test
    public void tapPlaysTheRow() {
        start();
        // Checked before any idle, so the loading indicator must show while preparation has not
        // yet run.
        row(0).findViewById(R.id.parent).performClick();
        assertEquals(View.VISIBLE, fragment.controlContainer.getVisibility());
        assertEquals("Morning Birds", fragment.tvTitle.getText().toString());
        assertEquals(View.VISIBLE, fragment.loading.getVisibility());
        idle();
        assertEquals(View.GONE, fragment.loading.getVisibility());
        assertEquals(RingtoneItem.State.PLAYING, adapter().getItem(0).getState());
        assertTrue(((ImageView) row(0).findViewById(R.id.play_eq)).getDrawable() instanceof AnimationDrawable);
        assertEquals(R.drawable.ic_pause_black_36dp, iconOf(fragment.mPlayPause));
    }

    @Test
    public void tapsWhileTheSourcePreparesStillPlayItOnceReady() {
        start();
        MediaPlayer player = ReflectionHelpers.getField(fragment, "mMediaPlayer");
        // As on a device, a call the player's state does not allow puts it into its error state.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // A 500 ms preparation delay keeps the player in PREPARING through both taps and the
        // play/pause click. The later idleFor of one second passes that delay, and the source must
        // then play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(adapter().getItem(0).getSource()), new ShadowMediaPlayer.MediaInfo(3000, 500));
        row(0).findViewById(R.id.parent).performClick();
        row(0).findViewById(R.id.parent).performClick();
        fragment.mPlayPause.performClick();
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.isPlaying());
        assertEquals(RingtoneItem.State.PLAYING, adapter().getItem(0).getState());
    }

    @Test
    public void tapOnThePlayingRowReplaysItFromTheStart() {
        start();
        tap(0);
        MediaPlayer player = ReflectionHelpers.getField(fragment, "mMediaPlayer");
        // Plays 1000 ms of the 3000 ms sound; tapping the same row again must restart it, so the
        // position drops below 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(0);
        assertEquals(View.GONE, fragment.loading.getVisibility());
        assertTrue(player.getCurrentPosition() < 1000);
        assertTrue(player.isPlaying());
        assertEquals(RingtoneItem.State.PLAYING, adapter().getItem(0).getState());
    }

    @Test
    public void playPausePausesAndResumesAndShowsPlayWhenTheSoundEnds() {
        start();
        tap(0);
        fragment.mPlayPause.performClick();
        assertEquals(RingtoneItem.State.PAUSE, adapter().getItem(0).getState());
        assertEquals(R.drawable.ic_play_arrow_black_36dp, iconOf(fragment.mPlayPause));
        fragment.mPlayPause.performClick();
        assertEquals(RingtoneItem.State.PLAYING, adapter().getItem(0).getState());
        assertEquals(R.drawable.ic_pause_black_36dp, iconOf(fragment.mPlayPause));
        // Four seconds pass the three-second duration, so completion fires and the button shows
        // play again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(R.drawable.ic_play_arrow_black_36dp, iconOf(fragment.mPlayPause));
    }

    @Test
    public void aSoundEndingAfterAResortShowsPlayAndLeavesTheNewRowsPlayable() {
        start();
        tap(0);
        // Re-sorting to NEW moves Morning Birds, the playing row, from position 0 to 1. When it
        // ends, the row at its new position must go back to PLAYABLE.
        fragment.spinner.setSelection(1);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(R.drawable.ic_play_arrow_black_36dp, iconOf(fragment.mPlayPause));
        assertEquals(RingtoneItem.State.PLAYABLE, adapter().getItem(1).getState());
    }

    @Test
    public void everyFourthTapAndThePostedEventAskForAnInterstitial() {
        start();
        // Taps 1 to 3 show no toast; the 4th asks for an interstitial, and since no ad loads, the
        // toast "Ad did not load" follows. The 5th tap shows none.
        for (int position = 0; position < 3; position++) {
            tap(position);
        }
        assertEquals(0, ShadowToast.shownToastCount());
        tap(3);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Ad did not load", ShadowToast.getTextOfLatestToast());
        tap(0);
        assertEquals(1, ShadowToast.shownToastCount());

        // No idle follows the post, so the subscriber must handle the event during post itself.
        EventBus.getDefault().post(new ShowInterstitialAdEvent());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /**
     * Returns the intent of the activity started by the dialog's button, or null when none was
     * started.
     */
    private Intent answerMoreRingtones(int button) {
        controller.get().findViewById(R.id.ibMoreRingtone).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        idle();
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void moreRingtonesOpensTheStorePageOrTheWebPageAndNoDoesNothing() {
        start();
        assertEquals("market://details?id=com.bestapp.funnyringtones",
                answerMoreRingtones(DialogInterface.BUTTON_POSITIVE).getDataString());
        // No starts nothing, so there is no started activity to return.
        assertNull(answerMoreRingtones(DialogInterface.BUTTON_NEGATIVE));

        String web = "https://play.google.com/store/apps/details?id=com.bestapp.funnyringtones";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(controller.get().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checkActivities on, starting an intent that no activity resolves throws. The store
        // intent then fails, and the fragment must fall back to the web page, which resolves to
        // the browser registered above.
        shadowOf(controller.get().getApplication()).checkActivities(true);
        assertEquals(web, answerMoreRingtones(DialogInterface.BUTTON_POSITIVE).getDataString());
    }
    /** The device's media store, as far as setting a ringtone needs it. */
    public static class MediaProvider extends ContentProvider {
        /**
         * The values of the last insert, left null when nothing was inserted.
         */
        ContentValues inserted;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return inserted == null ? null : inserted.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted = values;
            // Row id 1 appended to the table URI is the URI the test expects to become the default
            // ringtone.
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Taps the only row's ibSetRingtone, says yes, and waits for the toast that ends the job. */
    private String setRingtoneFrom(String source) throws InterruptedException {
        // Replaces the audio node with one ringtone under key "1", so row 0 is Bell, which is
        // saved as bell.mp3.
        FirebaseDatabase.getInstance().getReference().child("audio").setValue(Map.of("1", Map.of("index", 1,
                "title", "Bell", "fileName", "bell.mp3", "source", source, "download", 0)), null);
        start();
        row(0).findViewById(R.id.ibSetRingtone).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast is posted from the worker thread, so the loop sleeps and idles until it shows.
        // It gives up after 500 rounds of 10 ms, about five seconds.
        for (int wait = 0; wait < 500 && ShadowToast.getLatestToast() == null; wait++) {
            Thread.sleep(10);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static File savedRingtone() {
        // The same folder and name that setRingtone writes to.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "bell.mp3");
    }

    @Test
    public void yesDownloadsTheRingtoneAndMakesItTheDefault() throws Exception {
        // Registered under the media store's authority, so the content resolver's insert reaches
        // this provider.
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        // A local file with three known bytes serves as the source through its file URI, so the
        // download needs no network.
        File sound = folder.newFile("bell.mp3");
        Files.write(sound.toPath(), new byte[] {1, 2, 3});

        assertEquals("Ringtone set", setRingtoneFrom(sound.toURI().toString()));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(savedRingtone().toPath()));
        assertEquals(savedRingtone().getAbsolutePath(), media.inserted.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("Bell", media.inserted.getAsString(MediaStore.MediaColumns.TITLE));
        assertTrue(media.inserted.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(savedRingtone().getPath()), 1),
                RingtoneManager.getActualDefaultRingtoneUri(controller.get(), RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void aSourceThatCannotBeReadSetsNothing() throws Exception {
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Opening a missing file's URL throws FileNotFoundException, so nothing is saved, inserted
        // or made the default.
        assertEquals("Could not set the ringtone", setRingtoneFrom(new File(folder.getRoot(), "missing.mp3").toURI().toString()));
        assertFalse(savedRingtone().exists());
        assertNull(media.inserted);
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(controller.get(), RingtoneManager.TYPE_RINGTONE));
    }
}
