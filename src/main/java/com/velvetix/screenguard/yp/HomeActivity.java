/*
 * Runs the home screen that switches ScreenGuardService on and off and picks what its overlay
 * shows. The switch stores its state through PrefData and starts or stops the service. Colour and
 * image swatches are built from two resource arrays, and each click stores the chosen theme. A
 * gallery pick decodes the image into Global_variable.bitmap_glry and stores its address. Any new
 * choice restarts a running service so that the overlay takes the new look.
 */
package com.velvetix.screenguard.yp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import java.io.InputStream;

public class HomeActivity extends Activity implements SelectThemeClick {

    /**
     * Static and reassigned by every onCreate, so it always points at the switch of the most
     * recently created home screen; code outside this activity reaches the switch through it.
     */
    public static Switch sv_window;
    /**
     * Request code for the gallery pick; onActivityResult ignores results that carry any other
     * code.
     */
    public static final int PICK_IMAGE = 1;
    /**
     * Kept open after onCreate so that a swatch click can map its index back to the same colour or
     * drawable id.
     */
    public TypedArray theme_colors, theme_images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The notification of the foreground service shows only once this is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
        }
        sv_window = findViewById(R.id.sv_window);
        // The stored state is shown before the listener is set, so opening starts nothing.
        sv_window.setChecked(PrefData.getService(this));
        sv_window.setOnCheckedChangeListener(new sv_window_change());

        theme_colors = getResources().obtainTypedArray(R.array.theme_colors);
        theme_images = getResources().obtainTypedArray(R.array.theme_images);
        // 48 dp in pixels, truncated by the cast: at density 2.0 each swatch is 96 px square, and
        // at 1.33 it is 63 px.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        LinearLayout colors = findViewById(R.id.theme_colors);
        for (int i = 0; i < theme_colors.length(); i++) {
            View swatch = new View(this);
            // getColor falls back to 0, fully transparent, when the entry is not a colour; the
            // index i, not the colour, goes to theme_click, so the click reads the array again.
            swatch.setBackgroundColor(theme_colors.getColor(i, 0));
            swatch.setOnClickListener(new theme_click(i, "color"));
            colors.addView(swatch, size, size);
        }
        LinearLayout images = findViewById(R.id.theme_images);
        for (int i = 0; i < theme_images.length(); i++) {
            ImageView swatch = new ImageView(this);
            // A missing resource gives id 0, for which setImageResource leaves the view empty.
            swatch.setImageResource(theme_images.getResourceId(i, 0));
            swatch.setOnClickListener(new theme_click(i, "image"));
            images.addView(swatch, size, size);
        }
        findViewById(R.id.btn_gallery).setOnClickListener(new gallery_click());
    }

    /**
     * Sends a stop when on is false. From Android O a start goes through startForegroundService,
     * which obliges the service to call startForeground soon after, or the system raises an error.
     */
    public void guard(boolean on) {
        Intent intent = new Intent(this, ScreenGuardService.class);
        if (!on)
            stopService(intent);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(intent);
        else
            startService(intent);
    }

    /**
     * A running guard is started anew, so that the overlay shows the theme just chosen.
     */
    public void restartGuard() {
        // Checks the switch, not the stored flag; while the switch is off, a choice is only stored
        // and shows on the next start. The stop is sent before the start.
        if (sv_window.isChecked()) {
            guard(false);
            guard(true);
        }
    }

    @Override
    public void OnnClickThemeSelect(int position, String type) {
        // The type is stored unchanged; any value other than "image" takes the colour branch
        // below.
        PrefData.setThemeType(this, type);
        // Both values are stored as decimal strings: a drawable id as its number, and a colour as
        // its signed ARGB int, so opaque blue 0xFF0000FF becomes "-16776961".
        if (type.equals("image"))
            PrefData.setWindowImage(this, String.valueOf(theme_images.getResourceId(position, 0)));
        else
            PrefData.setColorData(this, String.valueOf(theme_colors.getColor(position, 0)));
        // The service prefers a gallery image to the theme, so it is cleared.
        PrefData.setWindowImage_Gallary(this, "");
        restartGuard();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a result for another request or a missing address returns here with
        // nothing stored and no toast.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        // try-with-resources closes the stream; the bitmap and the address are written only after
        // the stream has opened.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Global_variable.bitmap_glry = BitmapFactory.decodeStream(in);
            PrefData.setWindowImage_Gallary(this, data.getData().toString());
            restartGuard();
        } catch (Exception e) {
            // Any failure, such as an address that cannot be opened, only toasts; when opening
            // fails, the earlier bitmap and address stay as they were.
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fires on taps and on setChecked calls from code whenever the state changes; the flag is
     * stored before the service is started or stopped, and onCreate reads it back.
     */
    public class sv_window_change implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            PrefData.setService(HomeActivity.this, isChecked);
            guard(isChecked);
        }
    }

    /**
     * One instance per swatch holds its index and its type, which must be "image" or "color" to
     * match the strings that PrefData and OnnClickThemeSelect use.
     */
    public class theme_click implements View.OnClickListener {
        public final int position;
        public final String type;

        public theme_click(int position, String type) {
            this.position = position;
            this.type = type;
        }

        @Override
        public void onClick(View view) {
            OnnClickThemeSelect(position, type);
        }
    }

    public class gallery_click implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        }
    }
}
