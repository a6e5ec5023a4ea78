// Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue (one value, read as a type).
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {

    String asString();

    long asLong();

    double asDouble();

    boolean asBoolean();

    int getSource();
}
