/*
 * Navigation and URL helpers for the first-run flow. checkNeedShowGuide redirects to the guide
 * screen while the stored preference asks for it, and gotoMainPage hands off to the main screen.
 * The two getters return the bundled agreement and policy pages that the guide's privacy text
 * links to.
 */
package com.dalviria.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalviria.MainActivity;
import com.dalviria.PrivacyShowActivity;
import com.dalviria.utils.PreferenceHelper;

public class PrivacyHelper {
    private static final String TAG = PrivacyHelper.class.getSimpleName();

    public static boolean checkNeedShowGuide(Activity activity, Intent oldIntent) {
        // Reuses the caller's intent, so its extras and data reach the guide; the caller is not
        // finished, and true tells it the guide was launched.
        if (PreferenceHelper.getInstance().isNeedShowGuidePage()) {
            oldIntent.setClass(activity, UserGuideActivity.class);
            activity.startActivity(oldIntent);
            return true;
        }
        return false;
    }

    public static void openUrl(Context context, String url) {
        PrivacyShowActivity.openUrl(context, url);
    }

    public static void gotoMainPage(Activity activity) {
        if (activity == null) {
            return;
        }
        // Retargeting the current intent keeps its extras for the main screen; finishing
        // afterwards removes this screen from the back stack.
        Intent intent = activity.getIntent();
        if (intent == null) {
            intent = new Intent(activity, MainActivity.class);
        } else {
            intent.setClass(activity, MainActivity.class);
        }
        activity.startActivity(intent);
        activity.finish();
    }

    public static String getAgreementUrl() {
        return "file:///android_asset/agreement.html";
    }

    public static String getPolicyUrl() {
        return "file:///android_asset/privacy.html";
    }
}
