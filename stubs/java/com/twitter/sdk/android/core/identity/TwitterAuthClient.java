/*
 * Stand-in for Twitter Kit's TwitterAuthClient (see ../Twitter.java): no Twitter sign-in runs in
 * this build, so there is never a pending authorization to hand a result to.
 */
package com.twitter.sdk.android.core.identity;

import android.content.Intent;

public class TwitterAuthClient {
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
