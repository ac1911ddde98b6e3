/*
 * Connects RingtoneListFragment's @Bind fields and its @OnClick method to views in the inflated
 * layout. bind finds each required view by id, casts it to the field's type and assigns it; the
 * quoted string names the field or method in the error raised for a missing or wrongly typed view.
 * unbind sets the eight view fields back to null, while the click listener stays on its view.
 * ButterKnife.bind(this, rootView) in the fragment's onCreateView is what leads here.
 */
package drarevio.vaizproduction.com.drarevio.fragment;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.gms.ads.AdView;
import com.wang.avi.AVLoadingIndicatorView;

import drarevio.vaizproduction.com.drarevio.R;

public class RingtoneListFragment$$ViewBinder<T extends drarevio.vaizproduction.com.drarevio.fragment.RingtoneListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'lvRingtoneList'");
    target.lvRingtoneList = (ListView) finder.castView(view, R.id.list_view, "field 'lvRingtoneList'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = (ProgressBar) finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.play_pause, "field 'mPlayPause'");
    target.mPlayPause = (ImageButton) finder.castView(view, R.id.play_pause, "field 'mPlayPause'");
    view = finder.findRequiredView(source, R.id.title, "field 'tvTitle'");
    target.tvTitle = (TextView) finder.castView(view, R.id.title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.controls_container, "field 'controlContainer'");
    target.controlContainer = (CardView) finder.castView(view, R.id.controls_container, "field 'controlContainer'");
    view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loading = (AVLoadingIndicatorView) finder.castView(view, R.id.loading, "field 'loading'");
    view = finder.findRequiredView(source, R.id.sort_by_spinner, "field 'spinner'");
    target.spinner = (Spinner) finder.castView(view, R.id.sort_by_spinner, "field 'spinner'");
    view = finder.findRequiredView(source, R.id.adView, "field 'mAdView'");
    target.mAdView = (AdView) finder.castView(view, R.id.adView, "field 'mAdView'");
    // This view is looked up only to attach a listener; DebouncingOnClickListener ignores further
    // clicks until the next frame, so a quick double tap opens one dialog.
    view = finder.findRequiredView(source, R.id.ibMoreRingtone, "method 'doMoreRingtones'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.doMoreRingtones();
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.lvRingtoneList = null;
    target.progressBar = null;
    target.mPlayPause = null;
    target.tvTitle = null;
    target.controlContainer = null;
    target.loading = null;
    target.spinner = null;
    target.mAdView = null;
  }
}
