// Stand-in for the push SDK's message: getData() gives its data.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    public final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
