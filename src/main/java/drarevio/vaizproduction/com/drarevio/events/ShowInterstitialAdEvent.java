/*
 * Empty message type; RingtoneListFragment subscribes to it to show an interstitial ad.
 */
package drarevio.vaizproduction.com.drarevio.events;

public class ShowInterstitialAdEvent {
}
