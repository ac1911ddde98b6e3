/*
 * Hosts the ringtone list: on creation the activity inflates its layout and puts a
 * RingtoneListFragment into R.id.container under a fixed tag, unless a fragment with that tag
 * already exists.
 */
package drarevio.vaizproduction.com.drarevio;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import butterknife.ButterKnife;

import drarevio.vaizproduction.com.drarevio.fragment.RingtoneListFragment;

public class MainActivity extends FragmentActivity {

    /**
     * The one tag that both navigateToBrowser and getBrowseFragment use, so the lookup finds what
     * the transaction added.
     */
    private static final String FRAGMENT_TAG = "ringtone_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        navigateToBrowser();
    }

    private void navigateToBrowser() {
        RingtoneListFragment fragment = getBrowseFragment();
        // After recreation, for example on rotation, the fragment manager has already restored the
        // earlier fragment, so the check keeps it and its state instead of replacing it with a
        // fresh one.
        if (fragment == null) {
            fragment = RingtoneListFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment, FRAGMENT_TAG);
            transaction.commit();
        }
    }

    private RingtoneListFragment getBrowseFragment() {
        // Returns null when no fragment with the tag is attached yet.
        return (RingtoneListFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    }
}
