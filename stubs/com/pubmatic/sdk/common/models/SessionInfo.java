// Stand-in for the PubMatic SDK's session details, not the SDK: an id and start time for this run of the app.
package com.pubmatic.sdk.common.models;

import java.util.UUID;

public class SessionInfo {
    private final String sessionId = UUID.randomUUID().toString();
    private final long startTime = System.currentTimeMillis();

    public String getSessionId() {
        return sessionId;
    }

    public long getStartTime() {
        return startTime;
    }
}
