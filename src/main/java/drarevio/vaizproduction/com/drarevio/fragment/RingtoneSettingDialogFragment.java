/*
 * Asks whether to make one ringtone the phone's ringtone. On yes, a new thread streams the source
 * into a file in the public ringtones folder. It then inserts a media store row marked as a
 * ringtone for that file and makes the row's URI the default ringtone. The outcome comes back to
 * the main looper as a toast.
 */
package drarevio.vaizproduction.com.drarevio.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import drarevio.vaizproduction.com.drarevio.model.RingtoneItem;

/**
 * Asks whether to set a ringtone as the phone's ringtone. Yes downloads its source into the
 * ringtones folder, enters the file in the media store and makes it the default ringtone.
 */
public class RingtoneSettingDialogFragment extends DialogFragment {

    private static final String ARG_RINGTONE = "ringtone";

    /**
     * Keeps the item in the arguments bundle, which the framework hands back to a fragment it
     * recreates, for example after rotation. onCreateDialog reads the item from there, so an
     * instance made without this method has no arguments and fails in onCreateDialog.
     */
    public static RingtoneSettingDialogFragment newInstance(RingtoneItem ringtoneItem) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_RINGTONE, ringtoneItem);
        RingtoneSettingDialogFragment fragment = new RingtoneSettingDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RingtoneItem ringtoneItem = (RingtoneItem) getArguments().getSerializable(ARG_RINGTONE);
        // The thread and the toast hold the application context, not the activity, because both
        // can run after the dialog and its activity are gone.
        final Context context = getActivity().getApplicationContext();
        return new AlertDialog.Builder(getActivity())
                .setTitle(ringtoneItem.getTitle())
                .setMessage("Set as your ringtone?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Network and file I/O stay off the main thread, where Android throws
                        // NetworkOnMainThreadException for network access.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final boolean set = setRingtone(context, ringtoneItem);
                                // A toast needs a looper thread, so the result is posted back to
                                // the main looper.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, set ? "Ringtone set" : "Could not set the ringtone",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }).start();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .create();
    }

    /**
     * Runs off the main thread. Returns false, having set nothing, when the download fails.
     */
    private static boolean setRingtone(Context context, RingtoneItem ringtoneItem) {
        // The file takes the item's file name, so setting a ringtone with the same name again
        // truncates and overwrites the earlier file.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
        File file = new File(folder, ringtoneItem.getFileName());
        try {
            // If the folder can't be made, opening the FileOutputStream throws
            // FileNotFoundException, an IOException, and the catch below returns false.
            folder.mkdirs();
            // Try-with-resources closes out and then in, also on failure, so the file is closed
            // before the media store gets its path.
            try (InputStream in = new URL(ringtoneItem.getSource()).openStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Each read returns up to 8192 bytes, or -1 at the end, and only count bytes are
                // written. A 3-byte source is one read of 3, one write of 3, then -1.
                for (int count; (count = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Removes a partial or empty file, so a failed download leaves nothing in the
            // ringtones folder.
            file.delete();
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, ringtoneItem.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
        // getContentUriForPath picks the internal or external audio table from the path, and
        // insert returns the new row's URI.
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
        return true;
    }
}
