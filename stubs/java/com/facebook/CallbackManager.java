// Stand-in for the Facebook SDK's activity-result router (the Facebook SDK can't be had): the stand-in login answers at once, and no share result is routed here, so it takes none.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** @return whether the result belonged to a Facebook request */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false here; the SDK's manager handles results of its own requests.
                    return false;
                }
            };
        }
    }
}
