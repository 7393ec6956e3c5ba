/* Stand-in for Firebase Remote Config: the screens only hold a field of this type. */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
}
