package drarevio.vaizproduction.com.drarevio.model;

/**
 * A row of the ringtone list: the stored ringtone and its playback state, which is not stored.
 */
public class RingtoneItem extends Ringtone {

    public enum State { PLAYABLE, PLAYING, PAUSE }

    private State state = State.PLAYABLE;

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
