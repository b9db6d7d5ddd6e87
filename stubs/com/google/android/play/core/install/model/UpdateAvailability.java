// Stand-in for Play Core (com.google.android.play.core.install.model.UpdateAvailability): the values
// AppUpdateInfo.updateAvailability() answers, and that a test sets in AppUpdateManagerFactory.
package com.google.android.play.core.install.model;

public final class UpdateAvailability {
    public static final int UNKNOWN = 0;
    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;
    public static final int DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS = 3;

    private UpdateAvailability() {
    }
}
