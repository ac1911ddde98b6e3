package drarevio.vaizproduction.com.drarevio;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import drarevio.vaizproduction.com.drarevio.model.RingtoneItem;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here, and prints each row that the ringtone list
 * shows. The database stand-in reads the file that -Dfirebase.database names (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter rows = ((ListView) activity.findViewById(R.id.list_view)).getAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            RingtoneItem item = (RingtoneItem) rows.getItem(i);
            System.out.println(item.getTitle() + " (" + item.getDownload() + " downloads)");
        }
    }
}
