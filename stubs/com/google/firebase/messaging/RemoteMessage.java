// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.RemoteMessage): a push with
// its sender, message id and data map; built through RemoteMessage.Builder as in the SDK.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final String messageId;
    private final Map<String, String> data;

    RemoteMessage(String from, String messageId, Map<String, String> data) {
        this.from = from;
        this.messageId = messageId;
        this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data));
    }

    public String getFrom() {
        return from;
    }

    public String getMessageId() {
        return messageId;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {
        private final String from;
        private String messageId;
        private final Map<String, String> data = new LinkedHashMap<>();

        /** from: what getFrom() answers (the stand-in delivers nothing, so no addressee is kept). */
        public Builder(String from) {
            // Null or empty is kept here; the SDK's Builder rejects an empty addressee with
            // IllegalArgumentException.
            this.from = from;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(from, messageId, data);
        }
    }
}
