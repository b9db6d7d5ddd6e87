/*
 * Thin broadcast receiver that forwards every received intent, with its context, to the owning
 * broadcaster's handleIntent.
 */
package app.split.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class StateReceiver extends BroadcastReceiver {
    final StateBroadcaster owner;

    StateReceiver(StateBroadcaster owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.owner.handleIntent(context, intent);
    }
}
