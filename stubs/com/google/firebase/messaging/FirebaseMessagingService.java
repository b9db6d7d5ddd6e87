// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessagingService):
// a plain android.app.Service; nothing delivers pushes, so onMessageReceived / onNewToken run only
// when called (e.g. by a test that builds a RemoteMessage).
// A registry serves firebase-messaging, but the push service behind it is not here and not rebuilt; nothing reaches off the machine.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
