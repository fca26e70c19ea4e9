/*
 * A bottom sheet that edits one SettingsModel in place: scale, lightness, crop ratio, rotation,
 * flips, and repeat with an optional mirror. Every control writes its value into the shared model
 * and then calls adjustmentChange.onChange with the kind of change, so the listener reads the new
 * state from the same object it passed in. The listener comes from the constructor or, if that
 * gave none, from the host context in onAttach. In onViewCreated, all controls are filled from the
 * model before any listener is attached.
 */
package com.ixlera.imagekeyboard.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ixlera.imagekeyboard.R;
import com.ixlera.imagekeyboard.common.NegativeSeekBar;
import com.ixlera.imagekeyboard.models.SettingsModel;

/**
 * The caller keeps its reference to the model, so after each callback it sees the same edits the
 * dialog made.
 */
public class AdjustmentDialog extends BottomSheetDialogFragment {
    /**
     * Package-private and not final, because onAttach may fill it in after construction.
     */
    AdjustmentChange adjustmentChange;
    /**
     * The object that every control writes into. Each onChange call passes this same instance,
     * never a new one.
     */
    private final SettingsModel mSetting;

    /**
     * The host activity must implement this when the sheet is built with the no-argument
     * constructor, because onAttach casts the context to it.
     */
    interface AdjustmentChange {
        void onChange(AdjustmentTypes type, SettingsModel setting);
    }

    public AdjustmentDialog(SettingsModel settingsModel, AdjustmentChange adjustmentChange) {
        this.adjustmentChange = adjustmentChange;
        this.mSetting = settingsModel;
    }

    /**
     * Used when the system re-creates the sheet, e.g. after a rotation: it starts from default
     * settings and reports to the activity that it is attached to.
     */
    public AdjustmentDialog() {
        this(new SettingsModel(), null);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // An explicit listener from the constructor wins. The cast throws ClassCastException if
        // the context does not implement AdjustmentChange.
        if (adjustmentChange == null)
            adjustmentChange = (AdjustmentChange) context;
    }

    /**
     * Tells the listener which change happened. FLIPX and FLIPY carry no value in the model, so
     * for them the type alone is the whole message.
     */
    public enum AdjustmentTypes {
        SCALE, CROP, REPEAT, ROTATE, FLIPX, FLIPY, LIGHTNESS;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing the dim flag leaves the content behind the sheet at full brightness, so the
        // edited image can be watched while the controls move.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.adjustment_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatSeekBar scaleBar = view.findViewById(R.id.setting_scale);
        NegativeSeekBar lightnessBar = view.findViewById(R.id.setting_lightness);
        AppCompatCheckBox repeatSetting = view.findViewById(R.id.setting_repeat);
        AppCompatCheckBox repeatMirror = view.findViewById(R.id.setting_repeat_mirror);

        // The bars and boxes are seeded here, before their listeners are attached below, so
        // loading the initial values does not fire onChange.
        scaleBar.setProgress(mSetting.getScale());
        lightnessBar.setProgress(mSetting.getLightness() + 200);
        repeatSetting.setChecked(mSetting.isRepeat());
        repeatMirror.setChecked(mSetting.isMirror());
        scaleBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Scale never goes below 10. For example, a progress of 3 stores 10, while a
                // progress of 55 stores 55.
                int scale = Math.max(progress,10);
                mSetting.setScale(scale);
                adjustmentChange.onChange(AdjustmentTypes.SCALE, mSetting);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While the user drags, the sheet's background switches to transparentWhite so the
                // preview behind it shows through. onStopTrackingTouch puts white back.
                getDialog().getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(R.color.transparentWhite);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                getDialog().getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(R.color.white);
            }
        });
        // The bar and the model are both set to 100, and the listener is then told, even if the
        // bar was already at 100.
        view.findViewById(R.id.setting_scale_reset).setOnClickListener(v -> {
            scaleBar.setProgress(100);
            mSetting.setScale(100);
            adjustmentChange.onChange(AdjustmentTypes.SCALE, mSetting);
        });

        // The range is -200 to 200, so 200 is the far end of the bar. The reset button below moves
        // the bar there.
        lightnessBar.setMin(-200);
        lightnessBar.setMax(200);
        lightnessBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mSetting.setLightness(progress);
                adjustmentChange.onChange(AdjustmentTypes.LIGHTNESS, mSetting);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                getDialog().getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(R.color.transparentWhite);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                getDialog().getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(R.color.white);
            }
        });
        // Only the bar is moved here. The model update and the LIGHTNESS callback come from the
        // bar's change listener when the progress actually changes.
        view.findViewById(R.id.setting_lightness_reset).setOnClickListener(v -> {
            lightnessBar.setProgress(200);
        });

        Toolbar rotateToolbar = view.findViewById(R.id.setting_rotate);
        // Rotation buttons store a step of -90 or +90, not an absolute angle, and the listener
        // applies it. The handler returns false for every item.
        rotateToolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.rotate_flip_hor:
                    adjustmentChange.onChange(AdjustmentTypes.FLIPX,mSetting);
                    break;
                case R.id.rotate_flip_ver:
                    adjustmentChange.onChange(AdjustmentTypes.FLIPY,mSetting);
                    break;
                case R.id.rotate_left:
                    mSetting.setRotate(-90);
                    adjustmentChange.onChange(AdjustmentTypes.ROTATE,mSetting);
                    break;
                case R.id.rotate_right:
                    mSetting.setRotate(90);
                    adjustmentChange.onChange(AdjustmentTypes.ROTATE,mSetting);
                    break;
            }
            return false;
        });

        Toolbar cropToolbar = view.findViewById(R.id.setting_crop);
        // onChange(CROP) is sent for any item. An item not matched here leaves the previous crop
        // string in the model.
        cropToolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.crop_11:
                    mSetting.setCrop("H,1:1");
                    break;
                case R.id.crop_45:
                    mSetting.setCrop("H,4:5");
                    break;
                case R.id.crop_916:
                    mSetting.setCrop("W,9:16");
                    break;
            }

            adjustmentChange.onChange(AdjustmentTypes.CROP, mSetting);
            return false;
        });

        // Mirror is enabled only while repeat is on. Turning repeat off clears the model's mirror
        // flag first, so if the mirror box's own listener fires from setChecked(false), it already
        // sees false.
        repeatSetting.setOnCheckedChangeListener((buttonView, isChecked) -> {
            repeatMirror.setEnabled(isChecked);
            if (!isChecked) {
                mSetting.setMirror(isChecked);
                repeatMirror.setChecked(false);
            }
            mSetting.setRepeat(isChecked);
            adjustmentChange.onChange(AdjustmentTypes.REPEAT, mSetting);

        });

        // Mirror changes reuse the REPEAT type, so the listener redraws the tiling from both
        // flags.
        repeatMirror.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mSetting.setMirror(isChecked);
            adjustmentChange.onChange(AdjustmentTypes.REPEAT, mSetting);
        });
    }
}
