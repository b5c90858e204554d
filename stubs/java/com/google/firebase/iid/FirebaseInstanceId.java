// Stand-in for the push SDK's instance id: l() gives the instance, a() this install's token,
// made once. No push server is reached.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    public static final FirebaseInstanceId instance = new FirebaseInstanceId();
    public final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId l() {
        return instance;
    }

    public String a() {
        return token;
    }
}
