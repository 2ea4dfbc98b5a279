/*
 * Keeps a tinted or image-backed panel floating over other apps as a foreground service, with two
 * seek bars setting its height and background transparency and both values persisted in the
 * "com.example.app" preferences. onStartCommand posts the notification, picks a background bitmap,
 * inflates two overlay windows, restores the saved height and brightness, adds the windows and
 * wires the listeners. The panel can be dragged vertically, collapsed so touches pass through
 * while a small button in the second window reopens it, closed down to a draggable floating arrow,
 * or the service stopped. The view fields, the static screenHeight and the PrefData positions are
 * shared by all handlers, and view1 and screenHeight must be set before seekheight,
 * seek_brightness or framColorChange run, since each reads them.
 */
package com.velvetix.screenguard.yp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

public class ScreenGuardService extends Service {

    public ImageView iv_arrow;
    /**
     * Both are taken from WINDOW_SERVICE in onStartCommand; windowManager1 adds view1 and the
     * arrow, and windowManager2 adds view2.
     */
    public WindowManager windowManager1, windowManager2;
    /**
     * view1 is the float_window panel with the seek bars; view2 is the disabled_touch_layout
     * window holding img_small_down.
     */
    public View view1, view2;
    /**
     * Background image chosen in onStartCommand; when it stays null, framColorChange falls back to
     * the stored color.
     */
    Bitmap bitmap;
    public SeekBar seek_expandview_height, seek_expandview_brightness;
    public static int screenHeight;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor shareEditor;
    public View collapse_view, expanded_container;
    /**
     * Set in onCreate and passed to every PrefData call, so those calls need onCreate to have run.
     */
    Context context;
    public ImageView img_small_down, collapsed_iv;

    public ScreenGuardService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    /**
     * Converts 25 dp to pixels, rounding up: a density of 2.75 gives 68.75, so 69.
     */
    public int densityVal() {
        return (int) Math.ceil(25.0f * getApplicationContext().getResources().getDisplayMetrics().density);
    }

    /**
     * A touchable window gets only FLAG_NOT_FOCUSABLE, so it takes touches but no key focus;
     * otherwise FLAG_NOT_TOUCHABLE lets touches pass through to the apps beneath.
     */
    public WindowManager.LayoutParams createParams(boolean touchable) {
        return new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                touchable ? WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE : WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
    }

    /**
     * Restores brightness from the stored alpha, moves the bar when it exists and reapplies
     * through frm_brightness, which writes the alpha back; with no stored key the default progress
     * 50 becomes alpha 170.
     */
    public final void seek_brightness() {
        sharedPreferences = getSharedPreferences("com.example.app", Context.MODE_PRIVATE);
        int progress = sharedPreferences.getInt("WindowBright", -1);
        if (progress == -1) {
            if (seek_expandview_brightness != null)
                seek_expandview_brightness.setProgress(50);
            frm_brightness(50);
        } else {
            // Reverses frm_brightness: a stored alpha of 170 gives (255 - 170) / 1.7 = 50. It is
            // rounded, since frm_brightness truncated the alpha and truncating again would lower
            // the brightness by one on every restore.
            int progression = (int) Math.round((255.0 - progress) / 1.7);
            if (seek_expandview_brightness != null)
                seek_expandview_brightness.setProgress(progression);
            frm_brightness(progression);
        }
    }

    /**
     * Resets the background first through framColorChange(false), which also reapplies brightness,
     * and then restores the height from the stored pixel value, defaulting to 50 percent.
     */
    public final void seekheight() {
        sharedPreferences = getSharedPreferences("com.example.app", Context.MODE_PRIVATE);
        int px_progress = sharedPreferences.getInt("WindowHeight", -1);
        framColorChange(false);
        if (px_progress == -1) {
            if (seek_expandview_height != null)
                seek_expandview_height.setProgress(50);
            windowHeight(50);
        } else {
            // screenHeight must already be set, which onStartCommand does before calling this; a
            // screenHeight of 0 makes this integer division throw. Worked: a stored 1000 px on a
            // 2000 px screen gives progress 50. It is rounded, since windowHeight truncated the
            // stored height and truncating again would shrink it on every restore.
            int progression = (px_progress * 100 + screenHeight / 2) / screenHeight;
            if (seek_expandview_height != null)
                seek_expandview_height.setProgress(progression);
            windowHeight(progression);
        }
    }

    /**
     * Maps progress to alpha as 255 minus the truncated progress times 1.7: 50 gives 85 and so
     * alpha 170, 100 gives alpha 85, so a higher progress makes the panel more transparent. The
     * alpha, not the progress, is what is stored, and it acts on view1's current background, so it
     * has to be set again whenever that background is replaced.
     */
    public final void frm_brightness(int progress) {
        double value = Math.abs(progress * 1.7);
        int rem_alpha = 255 - (int) value;
        view1.getBackground().setAlpha(rem_alpha);
        shareEditor = getSharedPreferences("com.example.app", Context.MODE_PRIVATE).edit();
        shareEditor.putInt("WindowBright", rem_alpha);
        shareEditor.apply();
    }

    /**
     * Resizes root_container to the full display width and persists the percentage-based height in
     * both branches; any exception, such as a missing root_container, is printed and the call
     * returns without a change.
     */
    public final void windowHeight(int progress) {
        // Progress is a percentage of the screen height: 50 on a 2000 px screen gives 1000 px.
        int pixleval = screenHeight * progress / 100;
        try {
            // Below 20 the container is sized as progress plus 200 px rather than by percentage:
            // progress 10 gives 210 px, while 10 percent of the screen is still what gets stored.
            if (progress < 20) {
                View view = view1.findViewById(R.id.root_container);

                DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                int width = displayMetrics.widthPixels;

                int height = progress + 200;
                FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(width, height);
                view.setLayoutParams(params1);

                shareEditor = getSharedPreferences("com.example.app", Context.MODE_PRIVATE).edit();
                shareEditor.putInt("WindowHeight", pixleval);
                shareEditor.apply();

                expanded_container.setBackgroundColor(454545);

            } else {
                View view = view1.findViewById(R.id.root_container);

                DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                int width = displayMetrics.widthPixels;

                FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(width, pixleval);
                view.setLayoutParams(params1);

                shareEditor = getSharedPreferences("com.example.app", Context.MODE_PRIVATE).edit();
                shareEditor.putInt("WindowHeight", pixleval);
                shareEditor.apply();

                expanded_container.setBackgroundColor(454545);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True makes the panel transparent and leaves brightness alone; false picks the themed
     * background and then restores brightness.
     */
    public final void framColorChange(boolean status) {
        FrameLayout frameLayout = (FrameLayout) view1;
        if (status) {
            frameLayout.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // For the "image" theme the bitmap is scaled to 512 by 512 and stretched by the view;
            // the color string is parsed as a decimal int, so any other text makes parseInt throw.
            if (PrefData.getThemeType(context).equals("image")) {
                if (bitmap != null) {
                    Bitmap resizedImage = Bitmap.createScaledBitmap(
                            bitmap, 512, 512, true);
                    final Drawable draw = new BitmapDrawable(getResources(), resizedImage);
                    frameLayout.setBackground(draw);
                } else {
                    String color = PrefData.getColorData(context);
                    int color_code = Integer.parseInt(color);
                    frameLayout.setBackgroundColor(color_code);
                }
            } else {
                // Other themes still use the bitmap when a gallery image is set, since
                // onStartCommand loads that bitmap first.
                if (PrefData.getWindowImage_Gallary(context) != null && !PrefData.getWindowImage_Gallary(context).equals("")) {
                    if (bitmap != null) {
                        Bitmap resizedImage = Bitmap.createScaledBitmap(
                                bitmap, 512, 512, true);
                        final Drawable draw = new BitmapDrawable(getResources(), resizedImage);
                        frameLayout.setBackground(draw);
                    } else {
                        String color = PrefData.getColorData(context);
                        int color_code = Integer.parseInt(color);
                        frameLayout.setBackgroundColor(color_code);
                    }
                } else {
                    String color = PrefData.getColorData(context);
                    int color_code = Integer.parseInt(color);
                    frameLayout.setBackgroundColor(color_code);
                }
            }
            // A newly set background brings its own alpha, so the stored brightness is applied
            // again here.
            seek_brightness();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The arrow's window is removed only while attached: arrow_click removes it when tapped.
        if (iv_arrow != null && iv_arrow.getParent() != null) {
            iv_arrow.setVisibility(View.GONE);
            windowManager1.removeView(iv_arrow);
        }
        if (view1 != null) {
            windowManager1.removeView(view1);
        }
        if (view2 != null) {
            windowManager2.removeView(view2);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        intent.getStringExtra("inputExtra");
        int pendingFlags = 0;
        // From Android S a PendingIntent must state whether it is mutable, so FLAG_MUTABLE is
        // added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        } else {
            pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, new Intent(context, HomeActivity.class), pendingFlags);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new NotificationCompat.Builder(this, "default").setContentTitle("Screen Guard service running...").setSmallIcon(R.drawable.ic_launcher_background).setAutoCancel(true).setContentIntent(pendingIntent).setWhen(System.currentTimeMillis()).
                build();
        // On O and later the "default" channel named in the builder must exist for the
        // notification to show; it is made silent, with no lights and no vibration, before
        // startForeground posts it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("default", "Screen Guard service running...", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setSound(null, null);

            notificationChannel.enableLights(false);

            notificationChannel.setLightColor(Color.BLUE);

            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        startForeground(1, notification);

        // Before M nothing below runs, so only the notification appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                // A gallery image takes precedence over a built-in one; the shared bitmap is taken
                // only when it is non-null, so otherwise the color fallback is used.
                if (PrefData.getWindowImage_Gallary(context) != null && !PrefData.getWindowImage_Gallary(context).equals("")) {
                    try {
                        if (Global_variable.bitmap_glry != null)
                            bitmap = Global_variable.bitmap_glry;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (PrefData.getThemeType(context).equals("image")) {
                    try {
                        bitmap = BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(PrefData.getWindowImage(context)));
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }
                windowManager1 = (WindowManager) getSystemService(WINDOW_SERVICE);
                windowManager2 = (WindowManager) getSystemService(WINDOW_SERVICE);
                view1 = LayoutInflater.from(this).inflate(R.layout.float_window, null);
                view2 = LayoutInflater.from(this).inflate(R.layout.disabled_touch_layout, null);

                img_small_down = view2.findViewById(R.id.img_small_down);
                collapse_view = view1.findViewById(R.id.collapse_view);
                expanded_container = view1.findViewById(R.id.expanded_container);
                seek_expandview_height = view1.findViewById(R.id.seek_expandview_height);
                seek_expandview_brightness = view1.findViewById(R.id.seek_expandview_brightness);

                // view1 starts untouchable and view2 touchable, both anchored to the top at the
                // saved vertical position.
                WindowManager.LayoutParams layoutParams = createParams(false);
                WindowManager.LayoutParams layoutParams2 = createParams(true);
                layoutParams.gravity = Gravity.TOP;
                layoutParams.x = 0;
                layoutParams.y = PrefData.getWindowPos(context);

                layoutParams2.gravity = Gravity.TOP;
                layoutParams2.x = 0;
                layoutParams2.y = PrefData.getWindowPos(context);

                DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                // screenHeight is static and is used by seekheight and windowHeight, so it has to be
                // set before the calls below.
                screenHeight = displayMetrics.heightPixels;
                seekheight();
                seek_brightness();

                // The windows are added after height and brightness are restored, so they first
                // appear with the stored settings.
                if (view1 != null) {
                    windowManager1.addView(view1, layoutParams);
                }
                if (view2 != null) {
                    windowManager2.addView(view2, layoutParams2);
                }

                collapse_view.setOnClickListener(new col_click());
                view1.findViewById(R.id.close_btn).setOnClickListener(new close_service());
                view1.findViewById(R.id.close_button).setOnClickListener(new closedialog());
                collapsed_iv = view1.findViewById(R.id.collapsed_iv);
                collapsed_iv.setOnClickListener(new collapsed_click());
                // Starts expanded: replacing the flags with FLAG_NOT_FOCUSABLE alone drops the
                // FLAG_NOT_TOUCHABLE from createParams(false), so the panel's controls take
                // touches.
                collapse_view.setVisibility(View.GONE);
                expanded_container.setVisibility(View.VISIBLE);
                img_small_down.setVisibility(View.GONE);
                WindowManager.LayoutParams expand_paramsview = (WindowManager.LayoutParams) view1.getLayoutParams();
                expand_paramsview.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                windowManager1.updateViewLayout(view1, expand_paramsview);
                framColorChange(false);
                seek_brightness();

                img_small_down.setOnClickListener(new img_small_down_Click());
                seek_expandview_height.setOnSeekBarChangeListener(new seek_height());
                seek_expandview_brightness.setOnSeekBarChangeListener(new seek_brightness());
                View root = view1.findViewById(R.id.root_container);
                // The drag listener keeps the same layoutParams object that was passed to addView,
                // edits its x and y and submits it again.
                root.setOnTouchListener(new window_drag(layoutParams));

            } else
                Toast.makeText(this, "Please allow overlay permission", Toast.LENGTH_SHORT).show();
        }
        // START_NOT_STICKY means that if the system kills the process, the service is not
        // recreated until it is started again.
        return START_NOT_STICKY;
    }

    /**
     * Undoes collapsed_click: shows the panel again, hides the small button and makes view1
     * touchable.
     */
    public class img_small_down_Click implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            collapse_view.setVisibility(View.GONE);
            expanded_container.setVisibility(View.VISIBLE);
            img_small_down.setVisibility(View.GONE);
            WindowManager.LayoutParams expand_paramsview = (WindowManager.LayoutParams) view1.getLayoutParams();
            expand_paramsview.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowManager1.updateViewLayout(view1, expand_paramsview);
        }
    }

    /**
     * Collapses the panel so view1 no longer takes touches and the apps below receive them, while
     * view2's small button stays the only control.
     */
    public class collapsed_click implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            collapse_view.setVisibility(View.GONE);
            expanded_container.setVisibility(View.GONE);
            img_small_down.setVisibility(View.VISIBLE);

            WindowManager.LayoutParams expand_paramsview = (WindowManager.LayoutParams) view1.getLayoutParams();
            expand_paramsview.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            windowManager1.updateViewLayout(view1, expand_paramsview);

            WindowManager.LayoutParams collap_paramsview = (WindowManager.LayoutParams) view2.getLayoutParams();
            // Copies view1's vertical position to view2 so the small button appears where the
            // panel was.
            collap_paramsview.y = ((WindowManager.LayoutParams) view1.getLayoutParams()).y;
            collap_paramsview.x = 0;
            Log.e("checkval", "" + collap_paramsview.y);
            windowManager2.updateViewLayout(view2, collap_paramsview);
        }
    }

    /**
     * Drags the panel by the pointer's offset from where the touch began; only view1 moves, and
     * view2 picks up the new y when the panel is next collapsed.
     */
    public class window_drag implements View.OnTouchListener {
        public final WindowManager.LayoutParams windowparam;
        public int prm_x;
        public int prm_y;
        public float raw_x;
        public float raw_y;

        public window_drag(WindowManager.LayoutParams windowparam) {
            this.windowparam = windowparam;
        }


        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    prm_x = windowparam.x;
                    prm_y = windowparam.y;
                    raw_x = event.getRawX();
                    raw_y = event.getRawY();
                    return true;
                case MotionEvent.ACTION_UP:
                    int xDiff = (int) (event.getRawX() - raw_x);
                    int yDiff = (int) (event.getRawY() - raw_y);

                    // When both offsets are under 10 px and collapse_view is showing, the touch
                    // counts as a tap and hides both the collapsed and the expanded views.
                    if (xDiff < 10 && yDiff < 10) {
                        if (view1 == null || view1.findViewById(R.id.collapse_view).getVisibility() == View.VISIBLE) {
                            collapse_view.setVisibility(View.GONE);
                            expanded_container.setVisibility(View.GONE);
                        }
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Worked: a press at raw y 300 with the window at y 100, moved to raw y 380,
                    // places the window at y 180.
                    windowparam.x = prm_x + (int) (event.getRawX() - raw_x);
                    windowparam.y = prm_y + (int) (event.getRawY() - raw_y);
                    windowManager1.updateViewLayout(view1, windowparam);
                    // Only y is saved, on every move event, and onStartCommand reads it to place
                    // both windows on the next start.
                    PrefData.SetWindowPos(context, windowparam.y);
                    return true;
            }
            return false;
        }
    }

    /**
     * Each progress change, including the setProgress calls made by seekheight once this listener
     * is attached, resizes the panel and stores the new height.
     */
    public class seek_height implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            windowHeight(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Each progress change sets the background alpha and stores it, as frm_brightness does.
     */
    public class seek_brightness implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            frm_brightness(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Clears the stored service flag, unchecks the home screen switch when it exists, then stops
     * the service, and onDestroy removes the windows.
     */
    public class close_service implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            PrefData.setService(context, false);
            if (HomeActivity.sv_window != null)
                HomeActivity.sv_window.setChecked(false);
            ScreenGuardService.this.stopSelf();
        }
    }

    /**
     * Reopens the expanded panel from collapse_view and reapplies the background, brightness and
     * stored height.
     */
    public class col_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            collapse_view.setVisibility(View.GONE);
            expanded_container.setVisibility(View.VISIBLE);
            framColorChange(false);
            seekheight();
        }
    }

    /**
     * Hides the panel and puts a round arrow window at the last saved arrow position; tapping the
     * arrow brings the panel back and dragging it moves it.
     */
    public class closedialog implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            view1.setVisibility(View.GONE);
            collapse_view.setVisibility(View.GONE);
            expanded_container.setVisibility(View.GONE);
            iv_arrow = new ImageView(context);
            iv_arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_arrows));
            iv_arrow.setBackground(context.getResources().getDrawable(R.drawable.circle_shape_green_with_black_border));
            // 15 dp of padding in pixels: a density of 3 gives 45.
            int px1 = (int) (context.getResources().getDisplayMetrics().density * 15);

            iv_arrow.setPadding(px1, px1, px1, px1);
            iv_arrow.setAdjustViewBounds(true);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(2, 2);
            iv_arrow.setLayoutParams(layoutParams);
            WindowManager.LayoutParams arrows_param = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            // With TOP and LEFT gravity, x and y are offsets from the top-left corner, matching
            // the positions arrow_drag stores.
            arrows_param.gravity = Gravity.TOP | Gravity.LEFT;
            arrows_param.x = PrefData.getFloatXPos(context);
            arrows_param.y = PrefData.getFloatYPos(context);
            windowManager1.addView(iv_arrow, arrows_param);
            // The arrow is hidden only until the arrow_drag constructor below shows it again.
            iv_arrow.setVisibility(View.GONE);
            try {

                //for moving the picture on touch and slide
                iv_arrow.setOnTouchListener(new arrow_drag(arrows_param));
            } catch (Exception e) {

            }
            iv_arrow.setOnClickListener(new arrow_click());
        }

        /**
         * Removes the arrow and restores the expanded panel with its background, brightness and
         * height.
         */
        public class arrow_click implements View.OnClickListener {

            @Override
            public void onClick(View view) {
                iv_arrow.setVisibility(View.GONE);
                if (iv_arrow != null) {
                    try {
                        // A failure to remove the arrow is swallowed, so the panel is reopened
                        // either way.
                        windowManager2.removeView(iv_arrow);
                    } catch (Exception e) {

                    }
                }
                view1.setVisibility(View.VISIBLE);
                collapse_view.setVisibility(View.GONE);
                expanded_container.setVisibility(View.VISIBLE);
                framColorChange(false);
                seekheight();
            }
        }

        /**
         * Moves the arrow window with the pointer; its constructor makes the arrow visible once
         * the listener is built.
         */
        public class arrow_drag implements View.OnTouchListener {
            public WindowManager.LayoutParams layprm;
            public int x_val;
            public int y_val;
            public float raw_x;
            public float raw_y;

            public arrow_drag(WindowManager.LayoutParams params) {
                this.layprm = params;
                iv_arrow.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Records the window position and the raw pointer position at the start of
                        // a touch, as the base for the offsets in ACTION_MOVE.
                        x_val = layprm.x;
                        y_val = layprm.y;
                        raw_x = event.getRawX();
                        raw_y = event.getRawY();

                        break;
                    case MotionEvent.ACTION_UP:
                        // A lift after a move of 10 px or more ends a drag, so it is taken here
                        // and the click listener does not reopen the window.
                        if (Math.abs(event.getRawX() - raw_x) >= 10 || Math.abs(event.getRawY() - raw_y) >= 10) {
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int diff = (int) (event.getRawX() - raw_x);
                        int diff1 = (int) (event.getRawY() - raw_y);
                        layprm.x = x_val + diff;
                        layprm.y = y_val + diff1;
                        // Both coordinates are saved on every move so the next arrow opens at the
                        // last dragged position.
                        PrefData.SetFlotPos(context, layprm.x, layprm.y);
                        try {
                            if (iv_arrow != null && layprm != null && windowManager1 != null) {
                                windowManager1.updateViewLayout(iv_arrow, layprm);
                            }
                        } catch (Exception je) {
                            je.printStackTrace();
                        }
                }
                // Returning false lets the click listener on the arrow still fire after a tap.
                return false;
            }
        }
    }
}
