/*
 * Drives HomeActivity and ScreenGuardService together under Robolectric, checking what the user
 * sees and what PrefData keeps across a restart. Each test opens the home screen with overlay
 * permission granted and then turns the guard on by clicking the static switch. startedGuard takes
 * the service start that the activity recorded and builds the service from it, as the system
 * would. restart destroys a running service and builds a new one from the same intent, so the new
 * instance has only the stored values to go on. Windows are checked through their parents and
 * their WindowManager.LayoutParams.
 */
package com.velvetix.screenguard.yp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class ScreenGuardTest {

    /**
     * Robolectric gives each test a fresh application, so shared preferences start empty and every
     * test sees the defaults.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    @Before
    public void openHome() {
        // Set before the activity opens so that the service can add its windows;
        // startWithoutOverlayPermissionOnlyToasts revokes it.
        ShadowSettings.setCanDrawOverlays(true);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Runs the service that the home screen started last, as the system would.
     */
    private ServiceController<ScreenGuardService> startedGuard() {
        // Takes the start off the recorded queue, so each call consumes one; a second call with no
        // new start returns null and fails here.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        return Robolectric.buildService(ScreenGuardService.class, intent).create().startCommand(0, 1);
    }

    private ServiceController<ScreenGuardService> turnOn() {
        HomeActivity.sv_window.performClick();
        return startedGuard();
    }

    private ServiceController<ScreenGuardService> restart(ServiceController<ScreenGuardService> guard) {
        // Destroying first lets the old instance remove its windows before the new one, started
        // with id 2, reads the stored values.
        guard.destroy();
        return Robolectric.buildService(ScreenGuardService.class, guard.getIntent()).create().startCommand(0, 2);
    }

    private static WindowManager.LayoutParams params(View view) {
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    /**
     * Drags at the view's right edge, beside the overlay's buttons, where no child takes the touch.
     * The finger moves on the screen but stays at the same place in the window that follows it.
     */
    private static void drag(View view, float fromY, float toY) {
        float x = view.getWidth() - 1;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 1, action, x, toY, 0);
            // After the offset, getY stays at fromY while getRawY is toY, so a drag from 1 to 61
            // moves the screen position by 60 and the window's y should grow by 60.
            event.offsetLocation(0, fromY - toY);
            view.dispatchTouchEvent(event);
        }
        // Runs any work posted to the main looper during the touch before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchTurnsGuardOnAndOff() {
        HomeActivity.sv_window.performClick();
        assertTrue(PrefData.getService(app));
        assertEquals(ScreenGuardService.class.getName(),
                shadowOf(app).peekNextStartedService().getComponent().getClassName());
        assertNotNull(startedGuard().get().view1.getParent());

        HomeActivity.sv_window.performClick();
        assertFalse(PrefData.getService(app));
        assertEquals(ScreenGuardService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // With the stored flag true, a new activity shows the switch on but records no start,
        // because the listener is set after setChecked; this also replaces HomeActivity.sv_window.
        PrefData.setService(app, true);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(HomeActivity.sv_window.isChecked());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void startPostsNotificationAndShowsOverlayAtStoredPlace() {
        PrefData.SetWindowPos(app, 40);
        ScreenGuardService guard = turnOn().get();
        Notification notification = shadowOf(guard).getLastForegroundNotification();
        assertEquals("default", notification.getChannelId());
        assertEquals("Screen Guard service running...", notification.extras.getString(Notification.EXTRA_TITLE));

        assertNotNull(guard.view1.getParent());
        assertNotNull(guard.view2.getParent());
        assertEquals(40, params(guard.view1).y);
        // Masking with 0xFFFFFF drops the alpha, so only the RGB is compared: black by default.
        assertEquals(0, ((ColorDrawable) guard.view1.getBackground()).getColor() & 0xFFFFFF);
        assertEquals(View.GONE, guard.img_small_down.getVisibility());
    }

    @Test
    public void startWithoutOverlayPermissionOnlyToasts() {
        ShadowSettings.setCanDrawOverlays(false);
        ScreenGuardService guard = turnOn().get();
        assertEquals("Please allow overlay permission", ShadowToast.getTextOfLatestToast());
        // With no permission no window is added, yet the notification is still posted.
        assertNull(guard.view1);
        assertNotNull(shadowOf(guard).getLastForegroundNotification());
    }

    @Test
    public void notificationOpensHome() {
        Notification notification = shadowOf(turnOn().get()).getLastForegroundNotification();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void heightIsSetStoredAndRestored() {
        ServiceController<ScreenGuardService> guard = turnOn();
        // 33 % of most screens is no whole pixel, which restoring must not shrink.
        guard.get().seek_expandview_height.setProgress(33);
        // Integer division: a 1920 px screen gives 1920 * 33 / 100 = 633, not 633.6, and the
        // restored height must equal this exact value.
        int expected = ScreenGuardService.screenHeight * 33 / 100;
        assertEquals(expected, guard.get().view1.findViewById(R.id.root_container).getLayoutParams().height);

        ScreenGuardService again = restart(guard).get();
        assertEquals(33, again.seek_expandview_height.getProgress());
        assertEquals(expected, again.view1.findViewById(R.id.root_container).getLayoutParams().height);
    }

    @Test
    public void brightnessIsSetStoredAndRestored() {
        ServiceController<ScreenGuardService> guard = turnOn();
        guard.get().seek_expandview_brightness.setProgress(45);
        // Progress 45 must give alpha 179; getting the same alpha after the restart shows that the
        // level itself was stored.
        assertEquals(255 - 76, guard.get().view1.getBackground().getAlpha());

        ScreenGuardService again = restart(guard).get();
        assertEquals(45, again.seek_expandview_brightness.getProgress());
        assertEquals(255 - 76, again.view1.getBackground().getAlpha());
    }

    @Test
    public void dragMovesOverlayAndNextStartOpensThere() {
        ServiceController<ScreenGuardService> guard = turnOn();
        // The screen y moves from 1 to 61, so the window moves 60 from its start at 0, and that y
        // is stored.
        drag(guard.get().view1.findViewById(R.id.root_container), 1, 61);
        assertEquals(60, params(guard.get().view1).y);
        assertEquals(60, PrefData.getWindowPos(app));

        assertEquals(60, params(restart(guard).get().view1).y);
    }

    @Test
    public void foldLetsTouchesPassAndUnfoldRestores() {
        PrefData.SetWindowPos(app, 30);
        ScreenGuardService guard = turnOn().get();
        // Folding hides the expanded part, shows the small arrow and makes view1 untouchable so
        // that touches reach the apps below; view2 keeps the stored y of 30.
        guard.collapsed_iv.performClick();
        assertEquals(View.GONE, guard.expanded_container.getVisibility());
        assertEquals(View.VISIBLE, guard.img_small_down.getVisibility());
        assertTrue((params(guard.view1).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertEquals(30, params(guard.view2).y);

        // Unfolding reverses each step, and the touch flag must be cleared again.
        guard.img_small_down.performClick();
        assertEquals(View.VISIBLE, guard.expanded_container.getVisibility());
        assertEquals(View.GONE, guard.img_small_down.getVisibility());
        assertEquals(0, params(guard.view1).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void closeShowsArrowThatMovesAndBringsOverlayBack() {
        PrefData.SetFlotPos(app, 10, 20);
        ScreenGuardService guard = turnOn().get();
        // Closing hides view1 and shows iv_arrow at the stored float position (10, 20).
        guard.view1.findViewById(R.id.close_button).performClick();
        assertEquals(View.GONE, guard.view1.getVisibility());
        assertEquals(View.VISIBLE, guard.iv_arrow.getVisibility());
        assertEquals(20, params(guard.iv_arrow).y);

        // A drag of 50 from y 20 gives 70 while x stays 10, and a drag must not count as a click
        // that brings view1 back.
        drag(guard.iv_arrow, 10, 60);
        assertEquals(70, PrefData.getFloatYPos(app));
        assertEquals(10, PrefData.getFloatXPos(app));
        assertEquals(View.GONE, guard.view1.getVisibility());

        // A click removes the arrow's window and shows view1 unfolded.
        guard.iv_arrow.performClick();
        assertNull(guard.iv_arrow.getParent());
        assertEquals(View.VISIBLE, guard.view1.getVisibility());
        assertEquals(View.VISIBLE, guard.expanded_container.getVisibility());
    }

    @Test
    public void stopButtonTurnsGuardOffAndRemovesWindows() {
        ServiceController<ScreenGuardService> guard = turnOn();
        // The stop button clears the stored flag, unchecks the home switch and stops the service
        // itself; the windows go only on destroy.
        guard.get().view1.findViewById(R.id.close_btn).performClick();
        assertFalse(PrefData.getService(app));
        assertFalse(HomeActivity.sv_window.isChecked());
        assertTrue(shadowOf(guard.get()).isStoppedBySelf());

        guard.destroy();
        assertNull(guard.get().view1.getParent());
        assertNull(guard.get().view2.getParent());
    }

    @Test
    public void switchingOffWhileArrowShowsRemovesEveryWindow() {
        ServiceController<ScreenGuardService> guard = turnOn();
        guard.get().view1.findViewById(R.id.close_button).performClick();
        // Switching off while the arrow shows; destroy must then remove the arrow's window as well
        // as both overlay windows.
        HomeActivity.sv_window.performClick();
        guard.destroy();
        assertNull(guard.get().iv_arrow.getParent());
        assertNull(guard.get().view1.getParent());
        assertNull(guard.get().view2.getParent());
    }

    @Test
    public void colourChoiceRestartsRunningGuardWithIt() {
        // turnOn consumes the first start, so startedGuard below gets the start sent by the
        // restart; RGB 0x0D47A1 is what the second colour swatch must produce.
        turnOn();
        ((LinearLayout) home.findViewById(R.id.theme_colors)).getChildAt(1).performClick();
        assertEquals("color", PrefData.getThemeType(app));
        ScreenGuardService guard = startedGuard().get();
        assertEquals(0x0D47A1, ((ColorDrawable) guard.view1.getBackground()).getColor() & 0xFFFFFF);
    }

    @Test
    public void imageChoiceShowsOnOverlay() {
        ((LinearLayout) home.findViewById(R.id.theme_images)).getChildAt(0).performClick();
        assertEquals(String.valueOf(R.drawable.theme_image_1), PrefData.getWindowImage(app));
        assertTrue(turnOn().get().view1.getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void unreadableImageFallsBackToColourWithToast() {
        PrefData.setThemeType(app, "image");
        // The id "none" cannot name a drawable, so the service toasts and falls back to a colour
        // background.
        PrefData.setWindowImage(app, "none");
        ScreenGuardService guard = turnOn().get();
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(guard.view1.getBackground() instanceof ColorDrawable);
    }

    @Test
    public void galleryImageShowsOnOverlay() throws Exception {
        // The click records a startActivityForResult; receiveResult hands it back to
        // onActivityResult with the matching request code.
        home.findViewById(R.id.btn_gallery).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        Uri uri = Uri.parse("content://media/picked/1");
        // The picked address serves a real image file, opened relative to the directory the tests
        // run in.
        shadowOf(app.getContentResolver()).registerInputStream(uri,
                new FileInputStream("src/main/res/drawable/theme_image_2.png"));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertNotNull(Global_variable.bitmap_glry);
        assertEquals(uri.toString(), PrefData.getWindowImage_Gallary(app));
        assertTrue(turnOn().get().view1.getBackground() instanceof BitmapDrawable);
    }
}
