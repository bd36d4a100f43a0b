package com.daldevel.lumameter;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Drives the app from its own screens: the host's sensors, taps on its views and dialogs. */
abstract class AppTest {
    static final int[] ALL_SENSORS = {Sensor.TYPE_LIGHT, Sensor.TYPE_GRAVITY, Sensor.TYPE_ACCELEROMETER};
    ActivityController<? extends Activity> controller;
    MainActivity activity;

    /** Gives the host the sensors named, then starts the activity the manifest's launch intent names. */
    MainActivity launch(int... sensorTypes) {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int type : sensorTypes.length == 0 ? ALL_SENSORS : sensorTypes)
            shadowOf(manager).addSensor(ShadowSensor.newInstance(type));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names no launcher activity", intent);
        try {
            controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        activity = (MainActivity) controller.get();
        idle(0);
        return activity;
    }

    /** Launches and closes the tips with ×, as a user starting to measure. */
    MainActivity measure() {
        launch();
        click("×");
        return activity;
    }

    void recreate() {
        controller.recreate();
        activity = (MainActivity) controller.get();
        idle(0);
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void send(int type, float... values) {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager.getDefaultSensor(type);
        shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build(), sensor);
        idle(0);
    }

    Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    boolean dialogShows(String text) {
        return dialog() != null && find(dialog().getWindow().getDecorView(), text) != null;
    }

    /** The open dialog's window, or else the activity's. */
    View top() {
        return dialog() != null ? dialog().getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** The view in the open dialog, or else on screen, whose text is the one given, or else contains it. */
    TextView view(String text) {
        TextView found = find(top(), text);
        assertNotNull("no view shows " + text, found);
        return found;
    }

    static TextView find(View top, String text) {
        List<TextView> views = new ArrayList<>();
        collect(top, views);
        for (TextView v : views) if (v.getText().toString().equals(text)) return v;
        for (TextView v : views) if (v.getText().toString().contains(text)) return v;
        return null;
    }

    static void collect(View view, List<TextView> into) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) into.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), into);
    }

    boolean shows(String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    void click(String text) {
        view(text).performClick();
        idle(0);
    }

    /** Picks a row of the open list dialog. */
    void choose(int item) {
        shadowOf((AlertDialog) dialog()).clickOnItem(item);
        idle(0);
    }

    /** Types into the field with this hint, or into the first field where the hint is null. */
    void type(String hint, String text) {
        List<TextView> views = new ArrayList<>();
        collect(top(), views);
        for (TextView v : views)
            if (v instanceof EditText && (hint == null || hint.equals(String.valueOf(v.getHint())))) { v.setText(text); return; }
        throw new AssertionError("no field hints " + hint);
    }

    /** Lays the view out at 400 × 300 and draws it on a canvas that records what was drawn. */
    static ShadowCanvas drawn(View view) {
        view.layout(0, 0, 400, 300);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
