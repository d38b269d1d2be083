package com.belnotec.yegameSdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.belnotec.yegameSdk.yegame.ui.WebViewActivity;
import com.sdk.inner.platform.ControlCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShellInitTest extends ShellTestBase {

    @Test
    public void startInitialisesAgainstTheServerAndLoadsItsGameUrl() {
        startShell();
        assertTrue(ControlCenter.getInstance().isInited());
        assertEquals(gameUrl(), ControlCenter.getInstance().mGameUrl);
        // the init request carries the device fields that init collects
        assertEquals(android.os.Build.VERSION.RELEASE, server.initRequest().optString("androidVersion"));
    }

    @Test
    public void withoutNetworkTheErrorDialogRetriesInit() {
        // The active network is kept so it can be restored before the retry.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // The network is removed before the activity is built, since init runs during setup.
        shadowOf(cm).setActiveNetworkInfo(null);
        controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        activity = controller.get();

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals("未初始化成功:网络连接失败", shadowOf(error).getMessage().toString());
        // No page has loaded, so lastUrl gives the string "null".
        assertEquals("null", lastUrl());

        // The network must be back before the click, or the retried init would fail the same way.
        shadowOf(cm).setActiveNetworkInfo(network);
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the retried init loads the game page", () -> gameUrl().equals(lastUrl()));
    }
}
