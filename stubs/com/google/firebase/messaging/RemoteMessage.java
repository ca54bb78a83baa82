// Stand-in for Firebase Cloud Messaging (not served by any registry): a push message with its data map; made with its Builder.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;

    private RemoteMessage(Map<String, String> data) { this.data = data; }

    public Map<String, String> getData() { return data; }

    public static class Builder {
        private final Map<String, String> data = new HashMap<String, String>();

        public Builder(String to) { }
        public Builder addData(String key, String value) { data.put(key, value); return this; }
        public Builder setData(Map<String, String> data) { this.data.clear(); this.data.putAll(data); return this; }
        public RemoteMessage build() { return new RemoteMessage(new HashMap<String, String>(data)); }
    }
}
