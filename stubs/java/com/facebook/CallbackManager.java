package com.facebook;

import android.content.Intent;

/** Stand-in for the Facebook SDK: takes activity results; the stand-in login needs none (it reports through LoginManager directly). */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Every result is ignored and false is returned.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
