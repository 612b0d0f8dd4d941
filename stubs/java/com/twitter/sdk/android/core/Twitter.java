/*
 * Stand-in for Twitter Kit (a discontinued sign-in SDK that no registry here serves): only the
 * members the app calls, holding the configuration it is given. No Twitter service is reached.
 */
package com.twitter.sdk.android.core;

public class Twitter {
    private static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
