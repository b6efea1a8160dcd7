// Stand-in for RemoteMessage of Firebase Cloud Messaging (com.google.firebase:firebase-messaging):
// the served versions need the whole GMS/Firebase closure and google-services setup, so the
// project builds against this small message holder instead.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final String messageType;

    private RemoteMessage(Map<String, String> data, String messageType) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
        this.messageType = messageType;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getMessageType() {
        return messageType;
    }

    public static class Builder {
        private final Map<String, String> data = new HashMap<>();
        private String messageType;

        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setMessageType(String messageType) {
            this.messageType = messageType;
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(data, messageType);
        }
    }
}
