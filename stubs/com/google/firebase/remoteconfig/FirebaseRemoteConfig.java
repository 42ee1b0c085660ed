// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig: the app only declares a field of this type.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
}
