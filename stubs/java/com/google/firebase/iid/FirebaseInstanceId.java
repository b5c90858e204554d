// Stand-in for the push SDK's instance id: getInstance() gives the instance, getToken() this install's token,
// made once. No push server is reached.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    public static final FirebaseInstanceId instance = new FirebaseInstanceId();
    public final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
