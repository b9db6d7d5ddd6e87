/*
 * Callback that a StateBroadcaster calls with each state value it announces.
 */
package app.split.state;

public interface StateListener<StateT> {
    void onStateChanged(StateT state);
}
