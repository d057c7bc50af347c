// Stand-in for the AppLovin MAX SDK's privacy settings (com.applovin.sdk.AppLovinPrivacySettings): no ads are targeted here, so they are only accepted.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean value, Context context) {
    }

    public static void setDoNotSell(boolean value, Context context) {
    }

    public static void setIsAgeRestrictedUser(boolean value, Context context) {
    }
}
