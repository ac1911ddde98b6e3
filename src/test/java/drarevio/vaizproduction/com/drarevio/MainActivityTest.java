/*
 * Starts MainActivity under Robolectric, checks that its container holds a RingtoneListFragment,
 * then recreates the activity as on rotation. After recreation it counts every
 * RingtoneListFragment the fragment manager holds, and requires exactly one.
 */
package drarevio.vaizproduction.com.drarevio;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import drarevio.vaizproduction.com.drarevio.fragment.RingtoneListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsOneListFragmentAlsoAfterRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof RingtoneListFragment);

        // If the activity added a new list fragment on every create, the restored one and the new
        // one would both be counted, giving 2.
        controller.recreate();
        int lists = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            lists += fragment instanceof RingtoneListFragment ? 1 : 0;
        }
        assertEquals(1, lists);
    }
}
