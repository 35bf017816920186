/*
 * Robolectric tests for the static helpers in Apputils: showing and hiding a progress dialog,
 * formatting the current date, checking connectivity and reading the device ID. The dialog tests
 * go through Apputils' static dialog and progressBar fields, so this state carries over between
 * tests unless it is cleared.
 */
package com.mobile.payacpl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.mobile.payacpl.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ApputilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Apputils.dialog is static, so it is hidden after every test to keep a dialog from one
        // test out of the next.
        Apputils.hideProgressDialog();
    }

    @Test
    public void showProgressDialogShowsTitleAndSpinnerOverTransparentWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Apputils.showProgressDialog("Loading...", activity);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // showProgressDialog keeps the dialog it shows in the static field, and that is the same
        // instance Robolectric recorded last.
        assertSame(Apputils.dialog, dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Loading...", ((TextView) dialog.findViewById(R.id.textViewProgress)).getText().toString());
        assertSame(dialog.findViewById(R.id.progressBar), Apputils.progressBar);
        // The window background is a transparent ColorDrawable, so only the inflated layout shows.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) dialog.getWindow().getDecorView().getBackground()).getColor());
        // An ACTION_OUTSIDE touch must leave the dialog showing, so touching outside it does not
        // close it.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void hideProgressDialogDismissesAndForgetsTheDialog() {
        Apputils.showProgressDialog("Loading...", Robolectric.buildActivity(Activity.class).setup().get());
        Dialog dialog = Apputils.dialog;

        Apputils.hideProgressDialog();

        assertFalse(dialog.isShowing());
        assertNull(Apputils.dialog);
        Apputils.hideProgressDialog(); // nothing showing: does nothing
        assertNull(Apputils.dialog);
    }

    @Test
    public void getCurrentDateIsNowInLocalTime() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The format has one-second resolution, so the lower bound is cut to a whole second:
        // 12:00:05.730 gives 12:00:05.000, which the parsed date can still equal.
        long before = System.currentTimeMillis() / 1000 * 1000;

        // parse uses the default time zone, so the check holds only if getCurrentDate writes local
        // time.
        Date date = format.parse(Apputils.getCurrentDate());

        assertTrue(date.getTime() >= before && date.getTime() <= System.currentTimeMillis());
    }

    @Test
    public void isNetworkAvailableOnlyWhenActiveNetworkIsConnected() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's default active network counts as connected.
        assertTrue(Apputils.isNetworkAvailable(app));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // An active network that exists but is DISCONNECTED still counts as unavailable.
        assertFalse(Apputils.isNetworkAvailable(app));

        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network at all, the check returns false.
        assertFalse(Apputils.isNetworkAvailable(app));
    }

    @Test
    public void getiIMEIReturnsTheDeviceId() {
        // Reading the device ID needs READ_PHONE_STATE, so it is granted first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");

        assertEquals("356938035643809", Apputils.getiIMEI(app));
    }
}
