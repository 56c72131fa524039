/*
 * Stand-in for Firebase's FirebaseInstanceId (com.google.firebase:firebase-iid), which no registry
 * serves at a version for support library 28; Google's instance id service is not reachable here
 * either. The token is made on this device on first use and kept in the app's SharedPreferences
 * until deleteInstanceId().
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final String PREFERENCES = "com.google.android.gms.appid";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId sInstance;

    private final Application mApplication;

    private FirebaseInstanceId(Application application) {
        mApplication = application;
    }

    /**
     * The instance is tied to the current Application through ActivityThread, not to a
     * FirebaseApp, and is replaced whenever that application changes.
     */
    public static synchronized FirebaseInstanceId getInstance() {
        Application application = ActivityThread.currentApplication();
        if (sInstance == null || sInstance.mApplication != application) {
            sInstance = new FirebaseInstanceId(application);
        }
        return sInstance;
    }

    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences preferences = preferences();
            String token = preferences.getString(KEY_TOKEN, null);
            // A token is always returned, unlike the library's getToken, which can give null until
            // a token arrives.
            if (token == null) {
                token = randomString(8) + ":" + randomString(105);
                preferences.edit().putString(KEY_TOKEN, token).apply();
            }
            return token;
        }
    }

    public void deleteInstanceId() throws IOException {
        synchronized (FirebaseInstanceId.class) {
            preferences().edit().remove(KEY_TOKEN).apply();
        }
    }

    private SharedPreferences preferences() {
        return mApplication.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String randomString(int bytes) {
        byte[] random = new byte[bytes];
        new SecureRandom().nextBytes(random);
        return Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
