/*
 * Binds a seek bar, a three-button radio group and two check boxes to the shared Settings object.
 * Each control is first set from the stored value and only then given its listener. Each listener
 * updates the field and applies the matching preference key at once.
 */
package magic.fluid.simulation;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import fluid.render.Settings;

import androidx.appcompat.app.AppCompatActivity;

/** Shows and changes the four values of Settings, saving each one as it changes. */
public class SettingActivity extends AppCompatActivity {
    /**
     * An index in this array is the tier number, used both to check a button from qualityTier and
     * to map a checked id back to a tier.
     */
    public static final int[] QUALITY_BUTTONS = {
            R.id.setting_quality_0, R.id.setting_quality_1, R.id.setting_quality_2};

    public SeekBar intensityBar;
    public RadioGroup qualityGroup;
    public CheckBox reducedBox;
    public CheckBox autoColorBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        final Settings settings = Settings.getInstance();

        intensityBar = findViewById(R.id.setting_intensity);
        // Set before the listener is attached, so showing the stored value does not write it back.
        intensityBar.setProgress(settings.intensity);
        intensityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings.intensity = progress;
                // Saved on every change, including changes that do not come from the user.
                settings.prefs.edit().putInt("intensity", progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        qualityGroup = findViewById(R.id.setting_quality);
        // qualityTier must be 0, 1 or 2, the indexes of the array.
        qualityGroup.check(QUALITY_BUTTONS[settings.qualityTier]);
        qualityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A cleared group reports -1, which matches no button, so nothing is saved.
                for (int tier = 0; tier < QUALITY_BUTTONS.length; tier++) {
                    if (QUALITY_BUTTONS[tier] == checkedId) {
                        settings.qualityTier = tier;
                        settings.prefs.edit().putInt("quality_tier", tier).apply();
                    }
                }
            }
        });

        CompoundButton.OnCheckedChangeListener boxListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // One listener serves both boxes and tells them apart by identity; any box other
                // than reducedBox counts as autoColorBox.
                if (button == reducedBox) {
                    settings.reducedMode = checked;
                    settings.prefs.edit().putBoolean("reduced_mode", checked).apply();
                } else {
                    settings.autoColorChange = checked;
                    settings.prefs.edit().putBoolean("auto_color_change", checked).apply();
                }
            }
        };
        // Both fields are assigned before either box gets the listener, so reducedBox is already
        // set whenever the callback compares against it.
        reducedBox = findViewById(R.id.setting_reduced);
        reducedBox.setChecked(settings.reducedMode);
        reducedBox.setOnCheckedChangeListener(boxListener);
        autoColorBox = findViewById(R.id.setting_auto_color);
        autoColorBox.setChecked(settings.autoColorChange);
        autoColorBox.setOnCheckedChangeListener(boxListener);

        findViewById(R.id.setting_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
