package pl.obrilin.printer.gui;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import pl.obrilin.printer.R;

/**
 * A setting chosen in a dialog with a seek bar from the min to the max value. The value stored is
 * a float, the bar's position times mod, since Prefs reads every number with getFloat.
 */
public class SliderPreference extends DialogPreference {
    /**
     * Scales the bar's integer position into the stored value.
     */
    public float mod = 1f;
    /**
     * The min and max values are read when the dialog opens, so they must be set before then.
     */
    private int minValue = 0;
    private int maxValue = 100;
    private SeekBar seekBar;

    public SliderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.slider_preference_dialog);
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        final TextView label = (TextView) view.findViewById(R.id.slider_preference_label);
        seekBar = (SeekBar) view.findViewById(R.id.slider_preference_seekbar);
        // Bar position p stands for (p + minValue) * mod. Example: a min of 0, a max of 50 and a
        // mod of 0.1 give 0 to 5.0.
        seekBar.setMax(maxValue - minValue);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                label.setText(String.valueOf((progress + minValue) * mod));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // The bar opens at the stored value.
        seekBar.setProgress(Math.round(getPersistedFloat(minValue * mod) / mod) - minValue);
        label.setText(String.valueOf((seekBar.getProgress() + minValue) * mod));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // The value is stored only on OK, and only when the change listener accepts it; Cancel
        // leaves it as it was.
        float value = (seekBar.getProgress() + minValue) * mod;
        if (positiveResult && callChangeListener(value)) {
            persistFloat(value);
        }
    }
}
