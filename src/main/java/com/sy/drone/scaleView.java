/*
 * Custom strip with minus and plus ends that adjusts an integer scale from 1 to 5, stored under
 * the key "scale" in the default shared preferences. The attribute-set constructor inflates and
 * sizes the strip, loads the saved value (1 if none) and shows it. Taps near either end call sub
 * or add, which clamp the value, save it and redisplay it. Each redisplay briefly enlarges the
 * number.
 */
package com.sy.drone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvevan.tyco.R;

public class scaleView extends RelativeLayout {
    private int X = MainActivity.width;
    private int Y = MainActivity.height;

    private LayoutInflater inflater;
    private RelativeLayout seekbar_layout;
    private TextView slidertext;
    private ImageView img1;
    private ImageView img2;
    /**
     * elev is the working value and change is the value shown; after each step both hold the same
     * number.
     */
    int elev;
    int change;
    /**
     * The field is static, so every instance shares the last assigned preferences object.
     */
    public static SharedPreferences modeinfo;
    public int width;
    public int height;

    public scaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.activity_seekbar, this, true);
        seekbar_layout = (RelativeLayout) findViewById(R.id.seekbar_layout);
        img1 = (ImageView) findViewById(R.id.slidersub);
        img2 = (ImageView) findViewById(R.id.slideradd);
        slidertext = (TextView) findViewById(R.id.slidertext);
        img1.getLayoutParams().width = (int) (Y * 0.0325);
        img1.getLayoutParams().height = (int) (Y * 0.06);
        img2.getLayoutParams().width = (int) (Y * 0.0325);
        img2.getLayoutParams().height = (int) (Y * 0.06);


        // The strip is 0.5Y wide and 0.15Y tall; the touch zones below are measured against this
        // width.
        width = seekbar_layout.getLayoutParams().width = (int) (Y * 0.5);
        height = seekbar_layout.getLayoutParams().height = (int) (Y * 0.15);

        RelativeLayout.LayoutParams paramtext = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centers the 0.09Y-wide label horizontally and adds 4 pixels: for Y = 1000, (500 - 90) /
        // 2 + 4 = 209.
        paramtext.setMargins((int) (Y * 0.5 - Y * 0.09) / 2 + 4,
                (int) (Y * 0.06), 0, 0);
        paramtext.width = (int) (Y * 0.09);
        paramtext.height = (int) (Y * 0.09);
        slidertext.setLayoutParams(paramtext);
        modeinfo = PreferenceManager.getDefaultSharedPreferences(context);
        change = modeinfo.getInt("scale", 1);
        elev = change;

        position();

        seekbar_layout.setOnTouchListener(tuningtouch);
    }

    /**
     * This constructor builds no child views and leaves every view field unset.
     */
    public scaleView(Context context) {
        super(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private OnTouchListener tuningtouch = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();

            // Touching the left end decreases the value, the right end increases it
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only ACTION_DOWN counts, so a held finger gives a single step. For Y = 1000
                    // the left zone is x ≤ 65 and the right zone x ≥ 435 of a 500-pixel strip, and
                    // the middle does nothing; returning true keeps the rest of the gesture.
                    if (x <= Y * 0.065) {
                        sub();
                    } else if (x >= Y * 0.435) {
                        add();
                    }
                    break;
            }
            return true;
        }
    };

    private void sub() {
        elev--;
        // At 1, a further tap goes to 0 and is set back to 1, so the saved value never drops below
        // 1.
        if (elev <= 1) {
            elev = 1;
        }
        // commit writes synchronously, so the value is stored before the display updates.
        modeinfo.edit().putInt("scale", elev).commit();
        change = elev;
        position();
    }

    private void add() {
        elev++;
        // Clamps at 5 the same way sub clamps at 1.
        if (elev >= 5) {
            elev = 5;
        }
        modeinfo.edit().putInt("scale", elev).commit();
        change = elev;
        position();
    }

    private void position() {
        slidertext.setText("" + change);
        slidertext.setTextSize(22);
        slidertext.setTextColor(Color.parseColor("#FF0000"));
        // After 300 ms the text shrinks back to size 15, so each change flashes large and red. The
        // new Handler binds to the calling thread's looper, which here is the UI thread.
        new Handler().postDelayed(runnable, 300);
    }

    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            slidertext.setTextSize(15);
        }

    };
}
