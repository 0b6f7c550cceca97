/*
 * Lets the user pick the widget background and text colors against a live preview drawn over the
 * wallpaper. Four seek bars, each ranging from 0 to 255, edit the alpha, red, green and blue
 * channels of whichever target the radio group selects. The channel fields hold the selected
 * color: a bar change writes its channel, rebuilds the ARGB value and applies it to all preview
 * drawables or count text views. Done stores both colors under "bg_color" and "text_color",
 * reloads App's widget colors and requests a widget update; Cancel leaves the stored colors
 * unchanged. Restore defaults resets only the preview.
 */
package com.bellator.ActiveLock.widgets;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ExecAssist.R;

public class WidgetOptions extends Activity implements OnClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Black at alpha 64 of 255, about 25% opacity: argb(64, 0, 0, 0) gives 0x40000000.
     */
    public static final int defaultBgColor = Color.argb(64, Color.red(Color.BLACK), Color.green(Color.BLACK), Color.blue(Color.BLACK));

    TextView textPreview;
    /**
     * One count view per tab slot except slot 0, which belongs to the hidden owner position; slot
     * i is stored at index i - 1.
     */
    TextView[] textViews = new TextView[WidgetUpdateService.tabIds.length - 1];
    /**
     * Holds the four corner drawables (indices 0 to 3) and the shared preview drawable (index 4);
     * applyBgColor recolors all five, so every slot must be filled before it first runs.
     */
    PaintDrawable[] drawables = new PaintDrawable[5];
    int drawableIndex =0;
    RadioGroup radioGroup;
    SeekBar opacityBar, redBar, greenBar, blueBar;
    int alpha, red, green, blue, textColor, bgColor;
    private View widgetView;
    private PaintDrawable previewDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.log("Widget Options");
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.widget_options);

        widgetView = findViewById(R.id.widget);
        ImageView bgImageView = (ImageView) findViewById(R.id.dialog_background);
        // The wallpaper is drawn behind the preview so chosen colors are judged against the real
        // home screen.
        bgImageView.setImageDrawable((BitmapDrawable) getWallpaper());

        textPreview = (TextView) findViewById(R.id.text_area);

        // Index 0 rounds the top-left corner, 1 the top-right, and 2 leaves all corners square.
        setViewBackground(R.id.bg_top_left, makeCornerDrawable(0));
        setViewBackground(R.id.bg_top_right, makeCornerDrawable(1));
        setViewBackground(R.id.bg_top, makeCornerDrawable(2));
        setViewBackground(R.id.background, makeCornerDrawable(2));

        previewDrawable = new PaintDrawable(Color.WHITE);
        // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the two bottom corners are rounded by 4.
        previewDrawable.setCornerRadii(new float[] {0, 0, 0, 0, 4, 4, 4, 4});
        drawables[drawableIndex++] = previewDrawable;
        // Slot 0 is the owner position, which the preview hides.
        findViewById(WidgetUpdateService.bgIds[0]).setVisibility(View.GONE);
        findViewById(WidgetUpdateService.tabLoIds[0]).setVisibility(View.GONE);
        // Slots start at 1 to skip the owner slot; every tab slot reuses previewDrawable as its
        // background, so a single paint change recolors them all.
        int i = 1;
        for (FeatureFlag tab : FeatureFlag.values()) {
            if (tab == FeatureFlag.owner || tab.hidden)
                continue;

            ((ImageView) findViewById(WidgetUpdateService.bgIds[i])).setBackgroundDrawable(previewDrawable);
            ((ImageView) findViewById(WidgetUpdateService.tabIds[i])).setImageResource(tab.iconRes);
            textViews[i - 1] = ((TextView) findViewById(WidgetUpdateService.countIds[i]));
            textViews[i - 1].setText("0");
            i ++;
        }

        // Sets bgColor and textColor from App's current colors; onCheckedChanged reads them when
        // the radio group is checked below.
        applyBgColor(App.backgroundColor);
        applyTextColor(App.textColor);

        // The bars must exist before the radio group is checked, because onCheckedChanged syncs
        // them.
        opacityBar = setupSeekBar(R.id.opacity);
        redBar = setupSeekBar(R.id.red);
        greenBar = setupSeekBar(R.id.green);
        blueBar = setupSeekBar(R.id.blue);

        radioGroup = (RadioGroup) findViewById(R.id.radio_buttons);
        radioGroup.setOnCheckedChangeListener(this);
        // The listener is attached first, so checking bg_color loads the background color's
        // channels into the bars.
        radioGroup.check(R.id.bg_color);

        ((Button)findViewById(R.id.done)).setOnClickListener(this);
        ((Button)findViewById(R.id.cancel)).setOnClickListener(this);
        ((Button)findViewById(R.id.restore_defaults)).setOnClickListener(this);
        
        findViewById(R.id.summary_lo).setVisibility(View.GONE);
    }

    @SuppressWarnings("deprecation")
    PaintDrawable makeCornerDrawable(int index) {
        PaintDrawable drawable = new PaintDrawable(App.backgroundColor);
        float[] cornerRadii = new float[] {0, 0, 0, 0, 0, 0, 0, 0};
        if (index == 0) {
            cornerRadii[0] = 4;
            cornerRadii[1] = 4;
        }
        else if(index == 1) {
            cornerRadii[2] = 4;
            cornerRadii[3] = 4;
        }
        drawable.setCornerRadii(cornerRadii);
        drawables[drawableIndex++] = drawable;
        return drawable;
    }

    void setViewBackground(int id, PaintDrawable drawable) {
        View view = findViewById(id);
        view.setBackgroundDrawable(drawable);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Loads the selected color's channels into the fields and bars; the opacity bar is shown
        // only for the background, so text keeps whatever alpha textColor already has.
        int color;
        if (checkedId == R.id.bg_color) {
            color = bgColor;
            findViewById(R.id.opacity_lo).setVisibility(View.VISIBLE);
        }
        else {
            color = textColor;
            findViewById(R.id.opacity_lo).setVisibility(View.GONE);
        }
        alpha = Color.alpha(color);
        red = Color.red(color);
        green = Color.green(color);
        blue = Color.blue(color);
        // The fields already hold the new channels, so each progress callback writes back the same
        // value and reapplies an unchanged color.
        syncSeekBars();
    }

    SeekBar setupSeekBar(int id) {
        SeekBar sb = (SeekBar) findViewById(id);
        sb.setMax(255);
        sb.setOnSeekBarChangeListener(this);
        return sb;
    }

    void syncSeekBars() {
        opacityBar.setProgress(alpha);
        redBar.setProgress(red);
        greenBar.setProgress(green);
        blueBar.setProgress(blue);
    }

    void applyPickedColor() {
        // For example, alpha 64 with red 255 and green and blue 0 gives 0x40FF0000.
        int color = Color.argb(alpha, red, green, blue);
        if (radioGroup.getCheckedRadioButtonId() == R.id.bg_color) {
            applyBgColor(color);
        }
        else {
            applyTextColor(color);
        }
    }

    void applyBgColor(int color) {
        bgColor = color;
        // Recolors by changing each drawable's paint in place, then invalidates the widget view so
        // it redraws.
        for (int i = 0; i < drawables.length; i ++) {
            drawables[i].getPaint().setColor(color);
        }
        widgetView.invalidate();
    }

    void applyTextColor(int color) {
        textColor = color;
        textPreview.setTextColor(color);
        for (int i = 0; i < textViews.length; i ++) {
            textViews[i].setTextColor(textColor);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.cancel:
            setResult(RESULT_CANCELED);
            finish();
            break;
        case R.id.done:
            SharedPreferences.Editor editor = Prefs.prefs.edit();
            editor.putInt("bg_color", bgColor);
            editor.putInt("text_color", textColor);
            // commit writes synchronously, so the reload and update request below run after both
            // colors are stored.
            editor.commit();

            App.reloadWidgetColors();
            WidgetUpdateService.requestUpdate(this);
            setResult(RESULT_OK);

            finish();
            break;
        case R.id.restore_defaults:
            applyBgColor(defaultBgColor);
            applyTextColor(Color.WHITE);
            // Re-runs the radio handler so the bars show the restored color of the currently
            // selected target.
            onCheckedChanged(radioGroup, radioGroup.getCheckedRadioButtonId());
            break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each bar maps to one channel; whichever bar moved, the full color is rebuilt and
        // applied.
        switch (seekBar.getId()) {
        case R.id.opacity:
            alpha = progress;
            break;
        case R.id.red:
            red = progress;
            break;
        case R.id.green:
            green = progress;
            break;
        case R.id.blue:
            blue = progress;
            break;
        }
        applyPickedColor();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
