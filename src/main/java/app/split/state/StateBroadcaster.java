/*
 * Keeps one broadcast receiver registered on a context for a fixed intent filter while the
 * broadcaster is switched on or has listeners, and passes state values on to those listeners.
 * Intents arrive through StateReceiver, which hands each one to the subclass's handleIntent. That
 * method can then call notifyListeners with the state it read. setListening flips the flag and
 * registers or unregisters the receiver to match.
 */
package app.split.state;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.play.core.splitinstall.i;

import java.util.HashSet;
import java.util.Set;

public abstract class StateBroadcaster<StateT> {
    private final Context context;
    private final IntentFilter filter;
    public final com.google.android.play.core.internal.b_2 manager;
    /**
     * notifyListeners iterates over a copy of this set, so a listener can add or remove listeners
     * from inside its callback without a ConcurrentModificationException.
     */
    protected final Set<StateListener<StateT>> listeners = new HashSet<>();
    private volatile boolean listening = false;
    private StateReceiver receiver = null;

    protected StateBroadcaster(com.google.android.play.core.internal.b_2 manager, IntentFilter filter, Context context) {
        this.manager = manager;
        this.filter = filter;
        this.context = i.a(context);
    }

    // Keeps the receiver registered while listening is on or listeners exist, and unregisters it otherwise.
    private final void updateRegistration() {
        if (!this.listening && this.listeners.isEmpty()) {
            StateReceiver stateReceiver = this.receiver;
            if (stateReceiver != null) {
                this.context.unregisterReceiver(stateReceiver);
                this.receiver = null;
            }
        } else if (this.receiver == null) {
            // A new receiver is made only when none exists, so repeated setListening(true) calls
            // never register a second receiver.
            StateReceiver newReceiver = new StateReceiver(this);
            this.receiver = newReceiver;
            this.context.registerReceiver(newReceiver, this.filter);
        }
    }

    protected abstract void handleIntent(Context context, Intent intent);

    public final synchronized void notifyListeners(StateT state) {
        for (StateListener<StateT> stateListener : new HashSet<>(this.listeners)) {
            stateListener.onStateChanged(state);
        }
    }

    public final synchronized void setListening(boolean value) {
        this.listening = value;
        updateRegistration();
    }

    /**
     * This reports whether a receiver is registered. So it stays true with listening off as long
     * as any listeners remain.
     */
    public final synchronized boolean isListening() {
        return this.receiver != null;
    }
}
