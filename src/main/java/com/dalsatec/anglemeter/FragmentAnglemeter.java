/*
 * Hosts a libGDX angle-meter view inside an Android fragment and connects it to
 * floating-action-button menus, the options menu, shared preferences and the measurement database.
 * onCreateView builds the view around a rotation sensor controller. onViewCreated then loads
 * calibration offsets into static fields of AngleMeterView, copies the other preferences onto the
 * view's public fields and wires the buttons; onResume repeats the preference copy so edits made
 * on the settings screen take effect. Calibration, decimal digits, tablet mode and the
 * relative-mode hint flag are written back to the same preferences. Measurements leave either as a
 * direct database insert (quick save) or as Intent extras for the record screen, in both cases
 * rounded by getAngleWithAccuracyDigit.
 */
package com.dalsatec.anglemeter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.graphics.Color;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;
import com.libs.sensors.SensorControllerRotation;
import com.dalsatec.admanager.AdManager;
import com.dalsatec.anglemeter.view.AngleMeterView;
import com.dalsatec.config.Constants;
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.model.MeasurementAnglemeter;
import com.dalsatec.preferences.ActivityPreferencesGeneral;
import com.dalsatec.record.ActivityRecordAnglemeter;

/**
 * The flags below are instance fields, so a newly created fragment applies the start mode again
 * and rereads the relative-hint flag from preferences.
 */
public class FragmentAnglemeter extends AndroidFragmentApplication {

    /**
     * 设置对象。
     * 校正值使用首选项保存。
     */
    private SharedPreferences mSharedPreferences;

    /**
     * 用户按下	{@link #fabQuickSave}	时不显示对话框，
     * 直接保存测量值。
     */
    private DatabaseManager mDatabaseManager;

    /**
     * libGDX的主要工作。
     * 绘图，角度计算。。。
     */
    private AngleMeterView angleMeterView;

    /**
     * 浮动操作菜单
     * {@link #fabMenuMeasure} 	测量菜单：单角度、角度差、相对角度、小数位数
     * {@link #fabMenuSave} 	保存菜单：校准、重置校准、设置、快速保存、保存
     */
    private FloatingActionMenu fabMenuMeasure, fabMenuSave;
    /**
     * Bound in onViewCreated and null before it; each handler for these four buttons closes
     * fabMenuMeasure.
     */
    private FloatingActionButton fabAngleSingle, fabAngleDifference, fabAngleRelative, fabDecimalDigit;
    /**
     * Save-menu buttons; every one of their handlers in addListeners ends by closing fabMenuSave
     * with animation.
     */
    private FloatingActionButton fabCalibration, fabReset, fabSettings, fabSave,  fabQuickSave;

    /**
     * 首次按下	{@link #fabAngleRelative}	时显示说明
     */
    private boolean isRelativeMessageDisplayed = false;

    /**
     * The start mode is applied once; a resume keeps the mode the user chose.
     */
    private boolean isStartModeApplied = false;

    /**
     * 在AnglemeterView中测量的小数位数
     */
    private int mDecimalDigit = 0;

    /**
     * 初始化libGDX UI，并将其传递到Android
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_angle_meter, container, false);

        setHasOptionsMenu(true);	// 否则不会调用选项菜单回调。

        // Built fresh on each view creation; only the two sensor switches below are changed, and
        // every other libGDX option keeps its default.
        AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();
        /*
          使用自己的传感器控制器，关闭libGDX自带的加速度计和指南针。
         */

        mSensorController = new SensorControllerRotation(getActivity());
        configuration.useAccelerometer = false;
        configuration.useCompass = false;

        // The controller must exist before the view, since the view is given this same instance,
        // which onPause and onResume later stop and restart.
        angleMeterView = new AngleMeterView(getContext(), mSensorController); // 将gdx UI显示在Android UI上
        FrameLayout frameLayout = view.findViewById(R.id.layout_anglemeter_view_libgdx);
        // initializeForView starts the libGDX application and returns the Android View that
        // renders it; without adding it to the frame the meter would not be drawn.
        frameLayout.addView(initializeForView(angleMeterView, configuration));
        return view;
    }

    private AdManager mAdManager; // 窗口广告显示  自定义类
    public void setAdManager(AdManager adManager) {
        mAdManager = adManager;
    }

    /**
     * 绑定浮动按钮，读取设置并注册监听
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //  FAB 浮动操作按钮
        fabMenuSave = view.findViewById(R.id.fabMenuSave);
        fabCalibration = view.findViewById(R.id.fabCalibrate);
        fabReset = view.findViewById(R.id.fabReset);
        fabSave = view.findViewById(R.id.fabSave);
        fabQuickSave = view.findViewById(R.id.fabQuickSave);
        fabSettings = view.findViewById(R.id.fabSettings);

        fabMenuMeasure = view.findViewById(R.id.fabMenuMeasure);
        fabAngleSingle = view.findViewById(R.id.fabAngleSingle);
        fabAngleDifference = view.findViewById(R.id.fabAngleDifference);
        fabAngleRelative = view.findViewById(R.id.fabAngleRelative);
        fabDecimalDigit = view.findViewById(R.id.fabDecimalDigit);

        // 设置界面存放在这里。         保存值
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Order matters: mSharedPreferences must be set first, and calibrate and
        // getValuesFromSettingsFile both need angleMeterView, which onCreateView created before
        // this method runs.
        calibrate();                        // 校准数据
        getValuesFromSettingsFile();        // 获取其他设置，如报警。
        addListeners();                     // 监听用户的反应

        // Created here, before onStart, which opens the database through it.
        mDatabaseManager = DatabaseManager.getDatabaseManager(getActivity().getApplicationContext());// 用于记录已保存的值
        // Read from preferences so that, once shown, the relative-mode hint stays suppressed
        // across app restarts.
        isRelativeMessageDisplayed = mSharedPreferences.getBoolean(getString(R.string.key_angle_meter_relative_message_displayed), false);
    }

    /**
     * Offsets are stored as strings and parsed with Float.parseFloat, so a missing key gives 0.
     * The values land in static fields of AngleMeterView and are therefore shared by every view
     * instance.
     */
    private void calibrate() {  // 在SharedPreferences中读取校准信息
        // 校准传感器值
        AngleMeterView.ANGLE_CALIBRATION_YX_PLANE = Float.parseFloat(mSharedPreferences.getString(getString(R.string.key_angle_meter_angle_calibration_yx_plane), "0"));
        AngleMeterView.ANGLE_CALIBRATION_YZ_PLANE = Float.parseFloat(mSharedPreferences.getString(getString(R.string.key_angle_meter_angle_calibration_yz_plane), "0"));
        AngleMeterView.ANGLE_CALIBRATION_BUBBLE_HORIZONTAL
                = Float.parseFloat(mSharedPreferences.getString(getString(R.string.key_angle_meter_bubble_horizontal), "0"));
        AngleMeterView.ANGLE_CALIBRATION_BUBLE_VERTICAL
                = Float.parseFloat(mSharedPreferences.getString(getString(R.string.key_angle_meter_bubble_vertical), "0"));
    }

    /**
     * Runs from onViewCreated and again on every onResume, copying preference values straight onto
     * the view's public fields. Each numeric string setting falls back to 0 when it does not
     * parse, so a malformed value does not crash the screen.
     */
    private void getValuesFromSettingsFile() {  // 从SharedPreferences读取其他值
        // 启用/不启用警报。
        angleMeterView.isAlertEnabled = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_angle_meter_alert_sound), true);

        // 十进制数字
        String stringDecimal = mSharedPreferences.getString(getStringFromResources(R.string.key_angle_meter_decimal_digit), "0");
        // For example, "2" gives two decimal places, while "abc" falls back to 0 in the catch.
        try {
            mDecimalDigit = Integer.parseInt(stringDecimal);
            angleMeterView.setDecimalPlace(mDecimalDigit);
        } catch (NumberFormatException e) {
            mDecimalDigit = 0;
        }
        angleMeterView.setDecimalPlace(mDecimalDigit);

        // 测量间隔
        String interval = mSharedPreferences.getString(getStringFromResources(R.string.key_angle_meter_measurement_interval), "0");
        // An unparsable interval string falls back to 0.
        try {
            angleMeterView.measurementInterval = Integer.parseInt(interval);
        } catch (NumberFormatException e) {
            angleMeterView.measurementInterval = 0;
        }

        // 设置模式位于平板电脑模式（水平垂直模式，水平垂直模式）中
        angleMeterView.isTabletMode = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_angle_meter_axis_orientation), false);

        // 是否显示指针
        angleMeterView.isNeedlesDisplayed = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_angle_meter_needle_display), true);

        // 改变主题颜色 - 背景和指针
        int colorAnglemeterBack = mSharedPreferences.getInt(getStringFromResources(R.string.
                key_angle_meter_color_angle_meter), 0xffffff);
        // Colors are stored as ints in 0xRRGGBB form, with the defaults given here when no value
        // is saved.
        int colorAnglemeterIndicator = mSharedPreferences.getInt(getStringFromResources(R.string.
                key_angle_meter_color_indicator), 0x2a2424);
        // setting > preferences에 관한 코드에서 색 값이 문자열이 아닌 정수라면 아래 문장 사용
        Color.rgb888ToColor(angleMeterView.colorAnglemeterBackground, colorAnglemeterBack);
        // rgb888ToColor writes the red, green and blue channels into the view's existing Color
        // objects in place, so the view sees the new colors without its references changing.
        Color.rgb888ToColor(angleMeterView.colorAnglemeterIndicator, colorAnglemeterIndicator);

        // 文本颜色
        angleMeterView.colorText =
                mSharedPreferences.getString(getStringFromResources(R.string.key_angle_meter_color_text), "crimson");

        // 角补选择
        angleMeterView.stringAngleComplementSelection = mSharedPreferences.getString(getStringFromResources(R.string.key_angle_meter_angle_complement), "0");

        // 初始化模式
        String initialMode = mSharedPreferences.getString(getString(R.string.key_angle_meter_start_mode), "100");
        // The view is reset to single-angle mode first and switched to bubble mode only for "103".
        // This is done only the first time, so returning to the fragment keeps the current mode and
        // any angle-difference progress.
        if (!isStartModeApplied) {
            angleMeterView.reset(AngleMeterView.MODE_ANGLE_SINGLE);  // 默认单角度模式，设置为103时切换到气泡水平仪模式
            if (initialMode.equals("103"))
                angleMeterView.reset(AngleMeterView.MODE_BUBBLE);
            // Set after the first pass, so the onResume call that follows onViewCreated leaves the
            // chosen mode alone.
            isStartModeApplied = true;
        }
    }

    /**
     * Uses the host activity's resources, so it works only while the fragment is attached, because
     * getActivity() returns null otherwise.
     */
    private String getStringFromResources(int key) {
        return getActivity().getResources().getString(key);
    }

    /**
     * Created in onCreateView and shared with angleMeterView; the fragment drives its pause and
     * resume.
     */
    private SensorControllerRotation mSensorController;
    @Override
    public void onStart() {
        super.onStart();
        // Paired with closeDatabase in onStop, so the database is held open only while the
        // fragment is started.
        mDatabaseManager.openDatabase();
    }

    @Override
    public void onStop() {
        super.onStop();
        mDatabaseManager.closeDatabase();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops sensor readings while the screen is paused; onResume restarts them.
        mSensorController.onPause();    // 暂停传感器
    }


    @Override
    public void onResume() { // 重新读取设置并恢复传感器
        super.onResume();
        // Settings are re-read here so changes made in ActivityPreferencesGeneral apply when the user
        // returns. The start mode is not applied again.
        getValuesFromSettingsFile();

        // The view resumes first, then the sensor controller restarts the readings it is given.
        angleMeterView.onResume();
        mSensorController.onResume();
    }

    @Override
    public void onDestroy() {   // 释放libGDX资源
        super.onDestroy();
        // Releases the view's libGDX resources; the view must not be used after this.
        angleMeterView.dispose();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Called once from onViewCreated. Every listener reads the mode and angles from angleMeterView
     * at click time, not at registration.
     */
    private void addListeners() {
        // 设置按钮：打开设置界面
        fabSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityPreferencesGeneral.class);
                startActivity(intent);
                // The menu is closed after launching, so it is collapsed when the user comes back;
                // onResume then rereads any changed settings.
                fabMenuSave.close(true);    // 关闭浮动菜单
            }
        });

        // 校准：使用当前测量结果
        fabCalibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 校准结果作为首选项数据保存在磁盘上
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                // Outside bubble mode one plane offset is calibrated, chosen by isDeviceBack; in
                // bubble mode both bubble axes are calibrated.
                if (angleMeterView.modeMeasurement != AngleMeterView.MODE_BUBBLE) {  // 角度仪（XY平面）
                    if (!angleMeterView.isDeviceBack) { // 大于180°的角度换算为负值
                        // Readings above 180 are turned negative before being added to the stored
                        // offset: a reading of 350 gives a delta of -10, and a reading of 5 gives
                        // a delta of 5. The delta accumulates onto the existing offset rather than
                        // replacing it.
                        float delta = (angleMeterView.angleRotation <= 180) ?
                                angleMeterView.angleRotation : angleMeterView.angleRotation - 360;
                        AngleMeterView.ANGLE_CALIBRATION_YX_PLANE += delta;
                        // Stored as a string because calibrate reads this key back with getString
                        // and Float.parseFloat. The stored type must stay a string, or getString
                        // would throw ClassCastException.
                        editor.putString(getActivity().getResources().getString(R.string.key_angle_meter_angle_calibration_yx_plane),
                                Double.toString(AngleMeterView.ANGLE_CALIBRATION_YX_PLANE));
                    } else {  // 角形仪垂直水平面(YZ平面)
                        float delta = (angleMeterView.angleRotation <= 180) ?
                                angleMeterView.angleRotation : angleMeterView.angleRotation - 360;
                        AngleMeterView.ANGLE_CALIBRATION_YZ_PLANE += delta;
                        editor.putString(getActivity().getResources().getString(R.string.key_angle_meter_angle_calibration_yz_plane),
                                Double.toString(AngleMeterView.ANGLE_CALIBRATION_YZ_PLANE));
                    }
                } else {   // 气泡水平仪
                    // Calibration angle bubble horizontal meter
                    AngleMeterView.ANGLE_CALIBRATION_BUBBLE_HORIZONTAL += angleMeterView.angleBubbleHorizontal;
                    // Bubble offsets accumulate the current horizontal and vertical readings
                    // directly, with no wrap to negative values.
                    editor.putString(getActivity().getResources().getString(R.string.key_angle_meter_bubble_horizontal),
                            Double.toString(AngleMeterView.ANGLE_CALIBRATION_BUBBLE_HORIZONTAL));

                    // Calibration angle bubble vertical meter
                    AngleMeterView.ANGLE_CALIBRATION_BUBLE_VERTICAL += angleMeterView.angleBubbleVertical;
                    editor.putString(getActivity().getResources().getString(R.string.key_angle_meter_bubble_vertical),
                            Double.toString(AngleMeterView.ANGLE_CALIBRATION_BUBLE_VERTICAL));
                }
                // apply writes in the background; the static fields above already hold the new
                // offsets without waiting for the write.
                editor.apply();
                Toast.makeText(getActivity(), R.string.toast_instruction_calibration, Toast.LENGTH_LONG).show();
                fabMenuSave.close(true);
            }
        });

        // 重置校准
        fabReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 校准结果作为首选项数据保存在磁盘上
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                // Clears only the offset that calibration would change in the current mode and
                // orientation, and leaves the other stored offsets as they are.
                if (angleMeterView.modeMeasurement != AngleMeterView.MODE_BUBBLE) {
                    if (!angleMeterView.isDeviceBack) {
                        AngleMeterView.ANGLE_CALIBRATION_YX_PLANE = 0;
                        editor.putString(getActivity().getResources().getString(R.string.key_angle_meter_angle_calibration_yx_plane),
                                Double.toString(AngleMeterView.ANGLE_CALIBRATION_YX_PLANE));
                    } else {
                        AngleMeterView.ANGLE_CALIBRATION_YZ_PLANE = 0;
                        editor.putString(getActivity().getResources().getString(R.string.key_angle_meter_angle_calibration_yz_plane),
                                Double.toString(AngleMeterView.ANGLE_CALIBRATION_YZ_PLANE));
                    }
                } else {
                    AngleMeterView.ANGLE_CALIBRATION_BUBBLE_HORIZONTAL = 0;
                    editor.putString(getActivity().getResources().getString(R.string.key_angle_meter_bubble_horizontal),
                            Double.toString(AngleMeterView.ANGLE_CALIBRATION_BUBBLE_HORIZONTAL));

                    AngleMeterView.ANGLE_CALIBRATION_BUBLE_VERTICAL = 0;
                    editor.putString(getActivity().getResources().getString(R.string.key_angle_meter_bubble_vertical),
                            Double.toString(AngleMeterView.ANGLE_CALIBRATION_BUBLE_VERTICAL));
                }
                editor.apply();
                fabMenuSave.close(true);
            }
        });

        // 快速保存：只按保存按钮，不显示对话框
        fabQuickSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inserts straight into the database without opening the record screen; save,
                // below, opens that screen instead.
                quickSave();
                fabMenuSave.close(true);
            }
        });

        // 保存：转到记录界面
        fabSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
                fabMenuSave.close(true);
            }
        });

        // 单角度测量
        fabAngleSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset switches the view's measurement mode; quickSave and save later branch on
                // the resulting modeMeasurement.
                angleMeterView.reset(AngleMeterView.MODE_ANGLE_SINGLE);
                fabMenuMeasure.close(true);
            }
        });

        // 小数位数
        fabDecimalDigit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenuMeasure.close(true); // 关闭操作按钮菜单
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.measurement_decimal_digits);
                // which is the tapped item's index and is used directly as the digit count, so the
                // array entries must run 0, 1, 2 in order. For example, tapping the third entry
                // sets 2 places.
                builder.setItems(R.array.entries_decimal_digits, (dialog, which) -> {
                    mDecimalDigit = which;
                    angleMeterView.setDecimalPlace(mDecimalDigit);
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    // Saved as a string to match the getString read in getValuesFromSettingsFile,
                    // which would otherwise throw on the next resume.
                    editor.putString(getStringFromResources(R.string.key_angle_meter_decimal_digit), String.valueOf(which));
                    editor.apply();
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        // 相对角度
        fabAngleRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show() does not block, so reset runs straight away without waiting for the hint
                // dialog to be dismissed.
                displayRelativeMeasurementInfoDialog();
                angleMeterView.reset(AngleMeterView.MODE_ANGLE_RELATIVE);
                fabMenuMeasure.close(true);
            }

            private void displayRelativeMeasurementInfoDialog() {
                if (!isRelativeMessageDisplayed) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.fab_relative_angle))
                            .setMessage(R.string.toast_relative_message)
                            .setPositiveButton(R.string.toast_got_it,
                                    new DialogInterface.OnClickListener() {
                                        // Empty handler: the positive button only dismisses the
                                        // dialog.
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();

                    // Flagged and persisted as soon as the dialog is shown, not when the user taps
                    // the button.
                    isRelativeMessageDisplayed = true;
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean(getString(R.string.key_angle_meter_relative_message_displayed), isRelativeMessageDisplayed);
                    editor.apply();
                }
            }
        });

        // 角度差
        fabAngleDifference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                angleMeterView.reset(AngleMeterView.MODE_ANGLE_DIFFERENCE);
                fabMenuMeasure.close(true);
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {   // Fragment 正在向宿主活动注册。
        super.onAttach(activity);
    }


    @Override
    public void onDetach() {   // 片段从宿主活动注销。
        super.onDetach();
    }

    private void quickSave() {
        // Each record gets a fixed title, a degree-sign unit, a "-" note and the current time in
        // epoch milliseconds.
        MeasurementAnglemeter anglemeter = new MeasurementAnglemeter();
        anglemeter.setTitle(getString(R.string.measurement_angle_measurement));
        anglemeter.setUnit("\u00b0");
        anglemeter.setNote("-");
        anglemeter.setDate(System.currentTimeMillis());

        switch (angleMeterView.modeMeasurement) {
            case AngleMeterView.MODE_ANGLE_SINGLE:   // 单向测量
            case AngleMeterView.MODE_ANGLE_RELATIVE:   // 相对角度
                // Single and relative modes share one record shape, and only the displayed angle
                // is stored.
                anglemeter.setAngleSingle(getAngleWithAccuracyDigit(angleMeterView.angleDisplay));
                mDatabaseManager.insertAnglemeterSingle(anglemeter);
                break;
            case AngleMeterView.MODE_ANGLE_DIFFERENCE:   // 角度差
                anglemeter.setAngle1(getAngleWithAccuracyDigit(angleMeterView.angleDiff1));  // 角一
                // angleDiff is left unset on the record when currentState is 0, because only the
                // first angle has been taken.
                if (angleMeterView.currentState > 0) {  // 状态大于0时保存角2，否则角2等于角1
                    anglemeter.setAngle2(getAngleWithAccuracyDigit(angleMeterView.angleDiff2));
                    anglemeter.setAngleDiff(getAngleWithAccuracyDigit(angleMeterView.angleDiff));
                } else {
                    anglemeter.setAngle2(getAngleWithAccuracyDigit(angleMeterView.angleDiff1));
                }
                mDatabaseManager.insertAnglemeterDifference(anglemeter);
                break;
            case AngleMeterView.MODE_BUBBLE:   // 水准测量
                anglemeter.setAngleHorizontal(getAngleWithAccuracyDigit(angleMeterView.angleBubbleHorizontal));
                anglemeter.setAngleVertical(getAngleWithAccuracyDigit(angleMeterView.angleBubbleVertical));
                mDatabaseManager.insertAnglemeterBubbleLevel(anglemeter);
                break;
            default:
        }
        // getView() is the fragment's root view, which is present here because the save buttons
        // sit inside it.
        Snackbar.make(getView(), getActivity().getResources().getString(R.string.measurement_saved), Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Sends the rounded values as float extras. The record screen tells modes apart by the "mode"
     * extra, and in difference mode angle2 and angleDiff are absent until currentState is above 0.
     */
    private void save() {
        Intent intent = new Intent(getActivity(), ActivityRecordAnglemeter.class);
        intent.putExtra("unit", "\u00b0");

        switch (angleMeterView.modeMeasurement) {
            case AngleMeterView.MODE_ANGLE_SINGLE:   // 单向测量
            case AngleMeterView.MODE_ANGLE_RELATIVE:   // 相对角度
                intent.putExtra("angle1", getAngleWithAccuracyDigit(angleMeterView.angleDisplay));
                intent.putExtra("mode", Constants.MODE_ANGLE_METER_SINGLE);
                break;
            case AngleMeterView.MODE_ANGLE_DIFFERENCE:   // 角度差
                intent.putExtra("angle1", getAngleWithAccuracyDigit(angleMeterView.angleDiff1));  // 角一

                if (angleMeterView.currentState > 0) {  // 状态大于0时才保存角2和角度差
                    intent.putExtra("angle2", getAngleWithAccuracyDigit(angleMeterView.angleDiff2));
                    intent.putExtra("angleDiff", getAngleWithAccuracyDigit(angleMeterView.angleDiff));
                }

                intent.putExtra("mode", Constants.MODE_ANGLE_METER_DIFFERENCE);
                break;
            case AngleMeterView.MODE_BUBBLE:   // 水准测量
                intent.putExtra("angleHorizontal", getAngleWithAccuracyDigit(angleMeterView.angleBubbleHorizontal));
                intent.putExtra("angleVertical", getAngleWithAccuracyDigit(angleMeterView.angleBubbleVertical));
                intent.putExtra("mode", Constants.MODE_ANGLE_METER_BUBBLE_LEVEL);
                break;
            default:
                break;
        }
        startActivity(intent);
    }

    /**
     * Rounds a scaled value with Math.round. With 1 digit, 12.34 becomes 123.4, rounds to 123 and
     * is divided back to 12.3. With 2 digits, 12.347 becomes 1234.7, then 1235, then 12.35. Any
     * other digit count rounds to a whole number. Math.round rounds halves upward, so -2.5 gives
     * -2.
     */
    private float getAngleWithAccuracyDigit(float angle) {
        float accurateAngle;
        // The digit count comes from the view's own field.
        switch (angleMeterView.mDegimalDigit) {
            case 0: // 取整
                accurateAngle = Math.round(angle);
                break;
            case 1: // xx.x -> 保留小数点后一位
                accurateAngle = Math.round(angle * 10.0f)/10.0f;
                break;
            case 2: // xx.xx -> 保留小数点后两位
                accurateAngle = Math.round(angle * 100.0f)/100.0f;
                break;
            default:
                accurateAngle = Math.round(angle);
        }
        return accurateAngle;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Toggles the tablet axis layout and persists it under the key that
        // getValuesFromSettingsFile reads, so the next onResume keeps the toggled layout instead
        // of reverting it.
        if (menuItem.getItemId() == R.id.menu_option_rotate_bezel) {
            angleMeterView.toggleTabletMode();

            // 将工作视图模式保存为键首选项
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(getStringFromResources(R.string.key_angle_meter_axis_orientation), angleMeterView.isTabletMode);
            editor.apply();
        }
        // Returns true for every item, so every menu selection counts as handled here.
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The fragment's menu is inflated before the super call adds anything further.
        menuInflater.inflate(R.menu.menu_angle_meter, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

}
