/*
 * Runs a grid-based light-level survey of a room on top of a host activity: a setup form collects
 * room size, surface and grid size, then a survey view walks through the grid points and captures
 * each one from the light sensor over a timed window. Sensor callbacks keep the shared fields lux,
 * tilt and motion current. A main-thread Handler drives the capture loop, which samples those
 * fields and writes the result into the values and cautions arrays. Every change rebuilds the
 * whole view tree through render, which shows the setup form while values is null and the survey
 * otherwise. persist writes the draft to SharedPreferences as JSON, the constructor restores it
 * through load, and finished surveys are appended to a JSON array. The host must call resume and
 * pause in pairs so sensor listeners are registered and removed.
 */
package com.daldevel.lumameter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Extends ContextWrapper so that views, preferences and resources can use this object as their
 * Context, while dialogs are built on the host Activity instead.
 */
final class SurveyController extends ContextWrapper implements SensorEventListener {
    final Typeface regular, bold;
    SharedPreferences prefs;
    SensorManager manager;
    Sensor light, gravity, accel;
    /**
     * Runs tick every 100 ms and posts the intro dialog. pause and the cancel button clear every
     * pending callback with removeCallbacksAndMessages(null).
     */
    Handler handler = new Handler(Looper.getMainLooper());
    Activity host;
    LinearLayout root, body;
    /**
     * active makes resume and pause idempotent. reviewPending stays true while the
     * measurement-check dialog is open, and together with capturing it forms isBusy.
     */
    boolean active = false;
    boolean reviewPending = false;
    boolean introShown = false;

    String name = "My room";
    String plane = "Desk / worktop";
    /**
     * These defaults prefill the setup form only when no text is stored for that field. height is
     * forced to 0 when the Floor surface is chosen.
     */
    double width = 4.0, length = 4.0, height = .75;
    /**
     * points is 4, 6 or 9. index is the selected point in row-major order, with columns() points
     * per row.
     */
    int points = 4, index = 0;
    /**
     * A null values array means no survey is set up. Inside an active survey, NaN marks an
     * unmeasured point. cautions runs parallel to values and flags readings that were kept despite
     * a warning.
     */
    double[] values; boolean[] cautions;
    /**
     * saved makes persist a no-op after a survey is stored. viewing marks a stored survey that was
     * reopened, which also hides the Save button.
     */
    boolean capturing = false, gotLight = false, gotTilt = false,
            gotMotion = false, saved = false, viewing = false;
    double lux = 0, tilt = 0, motion = 0, maxTilt = 0, maxMotion = 0;
    /**
     * Taken from elapsedRealtime, so changes to the wall clock cannot shorten or stretch the 3 s
     * wait or the 5 s capture window.
     */
    long captureStart;
    TextView liveState, progress, cancelCapture; LinearLayout pointCard;
    /**
     * Low-pass gravity estimate. The first accelerometer sample after each resume overwrites the
     * seed, because resume clears gravityInitialized.
     */
    float[] filtered = new float[]{0, 0, 9.81f}; boolean gravityInitialized = false;
    final ArrayList<Double> captureValues = new ArrayList<>();
    static final int BG = 0xff000000, CARD = 0xff121b29,
            INK = 0xfff4f7fb, MUTED = 0xffa5b2c4,
            ORANGE = 0xfff47a30, SOFT = 0xff243247;

    /**
     * Sensors and preferences must be set up before load and render run. Any exception while
     * parsing or loading the draft is swallowed, so a corrupt draft cannot stop the screen from
     * being built.
     */
    SurveyController(Activity activity) {
        super(activity); host = activity;
        prefs = getSharedPreferences("luma", MODE_PRIVATE);
        regular = getResources().getFont(R.font.pretendard_regular);
        bold = getResources().getFont(R.font.pretendard_bold);
        manager = (SensorManager) getSystemService(SENSOR_SERVICE);
        light = manager.getDefaultSensor(Sensor.TYPE_LIGHT);
        gravity = manager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        accel = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        try {
            String draft = prefs.getString("surveyDraft", "");
            if (!draft.isEmpty()) load(new JSONObject(draft));
        } catch (Exception ignored) {}
        render();
    }

    /**
     * Clears the got* flags so readings from before a pause are not shown as live. Light uses the
     * normal rate; gravity and the accelerometer use the faster game rate.
     */
    void resume() {
        if (active) return;
        active = true; gotLight = false; gotTilt = false; gotMotion = false; gravityInitialized = false;
        if (light != null) manager.registerListener(this, light, SensorManager.SENSOR_DELAY_NORMAL);
        if (gravity != null) manager.registerListener(this, gravity, SensorManager.SENSOR_DELAY_GAME);
        if (accel != null) manager.registerListener(this, accel, SensorManager.SENSOR_DELAY_GAME);
    }
    /**
     * Removing handler callbacks stops the tick loop, so a capture in progress is dropped while
     * points already measured stay in values.
     */
    void pause() {
        if (!active) return;
        active = false; manager.unregisterListener(this);
        handler.removeCallbacksAndMessages(null);
        if (capturing) { capturing = false; toast("Capture cancelled. Your saved points are kept."); }
        if (!viewing) persist();
    }
    @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    @Override public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            // Applies the calibration factor stored in preferences (1 when unset) and clamps the
            // result at 0, so lux is never negative.
            lux = Math.max(0, event.values[0] * prefs.getFloat("factor", 1f)); gotLight = true; refreshLive(); return;
        }
        // Requiring a magnitude above 1 skips near-zero vectors, where z / magnitude would be
        // unstable.
        double x = event.values[0], y = event.values[1], z = event.values[2], magnitude = Math.sqrt(x * x + y * y + z * z);
        // Tilt is the angle between the device z axis and gravity; the ratio is clamped to [-1, 1]
        // against rounding. Lying flat face up gives z≈9.81, ratio 1 and 0°; standing on an edge
        // gives z≈0 and 90°.
        if (event.sensor.getType() == Sensor.TYPE_GRAVITY && magnitude > 1) { tilt = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, z / magnitude)))); gotTilt = true; }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Keep a low-pass gravity estimate and treat what is left over
            // as motion; it also stands in for tilt when there is no gravity sensor.
            if (!gravityInitialized) { System.arraycopy(event.values, 0, filtered, 0, 3); gravityInitialized = true; }
            double sum = 0;
            // Each sample moves the estimate 20% toward the reading, and the leftover is treated
            // as motion. If x jumps from 0 to 1 m/s², the filter moves to 0.2 and the residual is
            // 0.8; a steady reading decays toward 0.
            for (int i = 0; i < 3; i++) { filtered[i] = filtered[i] * .8f + event.values[i] * .2f; sum += Math.pow(event.values[i] - filtered[i], 2); }
            motion = Math.sqrt(sum); gotMotion = true;
            // Without a gravity sensor, tilt comes from the filtered vector, so it lags sudden
            // movement.
            if (gravity == null && magnitude > 1) {
                double mag = Math.sqrt(filtered[0] * filtered[0] + filtered[1] * filtered[1] + filtered[2] * filtered[2]);
                tilt = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, filtered[2] / mag)))); gotTilt = true;
            }
        }
        // During the capture window, sensor callbacks also raise the tilt and motion peaks, so
        // spikes between 100 ms ticks are not missed.
        if (capturing && SystemClock.elapsedRealtime() - captureStart >= 3000) { maxTilt = Math.max(maxTilt, tilt); maxMotion = Math.max(maxMotion, motion); }
        refreshLive();
    }

    /**
     * Converts dp to pixels, rounding half up; 20 dp at density 2.625 gives 52.5 + .5, which is 53
     * px.
     */
    int dp(float v) { return (int) (v * getResources().getDisplayMetrics().density + .5f); }
    GradientDrawable bg(int c) { GradientDrawable d = new GradientDrawable(); d.setColor(c); d.setCornerRadius(dp(20)); return d; }
    TextView text(String s, int sp, int c) {
        TextView t = new TextView(this); t.setText(s); t.setTextSize(sp); t.setTextColor(c);
        t.setTypeface(regular); t.setPadding(0, dp(5), 0, dp(5)); return t;
    }
    LinearLayout col() { LinearLayout l = new LinearLayout(this); l.setOrientation(LinearLayout.VERTICAL); return l; }
    /**
     * Clicks are ignored while isBusy, so no navigation, new capture or dialog can start during a
     * capture or an open review.
     */
    TextView button(String s, Runnable action) {
        TextView b = text(s, 15, Color.WHITE); b.setTypeface(bold); b.setGravity(Gravity.CENTER);
        b.setMinHeight(dp(48));
        b.setPadding(dp(12), dp(12), dp(12), dp(12)); b.setBackground(bg(ORANGE));
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        p.topMargin = dp(10); p.bottomMargin = dp(6); b.setLayoutParams(p);
        b.setOnClickListener(v -> { if (!isBusy()) action.run(); }); return b;
    }
    /**
     * Appends itself to the current body, so it must be called after render has created body; the
     * order of card() calls is the order on screen.
     */
    LinearLayout card() {
        LinearLayout c = col(); c.setPadding(dp(18), dp(14), dp(18), dp(14));
        c.setBackground(bg(CARD));
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT); p.bottomMargin = dp(14);
        body.addView(c, p); return c;
    }

    /**
     * root is created once and only emptied afterwards, so the same root object stays valid for
     * whatever displays it. Everything else, including liveState, progress and pointCard, is
     * rebuilt on every call.
     */
    void render() {
        if (root == null) { root = col(); root.setBackgroundColor(BG); }
        else root.removeAllViews();
        ScrollView scroll = new ScrollView(this); body = col(); scroll.addView(body);
        root.addView(scroll, new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        TextView title = text(values == null ? "Set up your space" : name, 24, INK);
        title.setTypeface(bold); body.addView(title);
        body.addView(text(values == null ? "Enter your dimensions. We will guide you point by point."
                : "Quick survey · equal-area grid", 12, MUTED));
        if (values == null) setup(); else survey();
    }

    /**
     * The text stored under "surveySetup:" plus the label overrides the given default, and every
     * keystroke writes back, so unsubmitted entries survive a rebuild. The label text is part of
     * the storage key.
     */
    EditText field(LinearLayout c, String label, String value, boolean decimal) {
        c.addView(text(label, 13, MUTED));
        EditText e = new EditText(this);
        e.setText(prefs.getString("surveySetup:" + label, value));
        e.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int a, int b, int cn) {}
            public void onTextChanged(CharSequence s, int a, int b, int cn) {
                prefs.edit().putString("surveySetup:" + label, s.toString()).apply();
            }
        });
        e.setSingleLine();
        e.setTextColor(INK);
        e.setInputType(decimal ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                : InputType.TYPE_CLASS_TEXT);
        c.addView(e); return e;
    }

    void setup() {
        LinearLayout c = card(); EditText n = field(c, "Space name", name, false);
        EditText w = field(c, "Width (m)", String.valueOf(width), true);
        EditText l = field(c, "Length (m)", String.valueOf(length), true);
        EditText h = field(c, "Measurement height above floor (m)", String.valueOf(height), true);
        Spinner surface = new Spinner(this);
        surface.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                new String[]{"Desk / worktop", "Floor"}));
        // A stored spinner choice wins; otherwise the choice follows the current plane.
        surface.setSelection(prefs.getInt("surveySurface", plane.equals("Floor") ? 1 : 0));
        surface.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                prefs.edit().putInt("surveySurface", pos).apply();
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        c.addView(surface);
        Spinner grid = new Spinner(this);
        grid.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                new String[]{"4 points · 2 × 2", "6 points · 3 × 2", "9 points · 3 × 3"}));
        grid.setSelection(prefs.getInt("surveyGrid", 0));
        grid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                prefs.edit().putInt("surveyGrid", pos).apply();
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        c.addView(grid);
        c.addView(text("Place the phone face up, parallel to a horizontal surface. Grid points are equal-area cell centres; this is a quick survey, not a standard-prescribed grid.", 13, MUTED));
        // Any parse failure or range violation lands in the same catch. The isFinite checks reject
        // "NaN" and "Infinity", which parseDouble accepts.
        c.addView(button("Start survey →", () -> {
            try {
                width = Double.parseDouble(w.getText().toString()); length = Double.parseDouble(l.getText().toString());
                height = Double.parseDouble(h.getText().toString());
                if (!Double.isFinite(width) || !Double.isFinite(length) || !Double.isFinite(height)
                        || width < .3 || length < .3 || width > 100 || length > 100 || height < 0 || height > 20)
                    throw new Exception();
                name = n.getText().toString().trim(); if (name.isEmpty()) name = "My room";
                plane = surface.getSelectedItem().toString();
                if (plane.equals("Floor")) height = 0;
                // Spinner positions 0, 1 and 2 map to grids of 4, 6 and 9 points.
                points = (new int[]{4, 6, 9})[grid.getSelectedItemPosition()];
                values = new double[points]; Arrays.fill(values, Double.NaN); cautions = new boolean[points];
                // The draft is stored before the survey view is built, and position help comes
                // last so it describes point 1 of the new grid.
                index = 0; saved = false; viewing = false; persist(); render(); showPositionHelp();
            } catch (Exception x) { toast("Use dimensions 0.3–100 m and height 0–20 m."); }
        }));
        body.addView(button("Saved surveys", this::savedSurveys));
    }

    /**
     * The grid shapes are 4 → 2 × 2, 6 → 3 columns × 2 rows and 9 → 3 × 3, so columns() × rows()
     * equals points in every case.
     */
    int columns() { return points == 4 ? 2 : 3; }
    int rows() { return points == 9 ? 3 : 2; }
    String number(double lx) {
        boolean fc = prefs.getBoolean("fc", false);
        // In foot-candle mode lux is divided by MainActivity.LUX_PER_FC and shown with one
        // decimal; lux is shown rounded to a whole number.
        return String.format(Locale.US, fc ? "%.1f FC" : "%.0f Lux", fc ? lx / MainActivity.LUX_PER_FC : lx);
    }
    boolean complete() { for (double v : values) if (Double.isNaN(v)) return false; return true; }

    void survey() {
        LinearLayout c = card(); c.addView(text(name + " · " + width + " × " + length + " m", 20, INK));
        c.addView(text(plane + " · " + height + " m above floor\nPoints are shown from the top-left corner of the plan.", 12, MUTED));
        PlanView map = new PlanView(this);
        c.addView(map, new LinearLayout.LayoutParams(MATCH_PARENT, dp(200)));
        c.addView(text("Tap a point on the plan · orange = selected · filled = measured", 11, MUTED));
        pointCard = card();
        // Gives the cell centre in metres, in row-major order. With 6 points in a 4 × 4 m room,
        // index 4 is column 1 and row 1: x = 1.5 × 4 / 3 = 2.00 and y = 1.5 × 4 / 2 = 3.00.
        double x = (index % columns() + .5) * width / columns(), y = (index / columns() + .5) * length / rows();
        progress = text(String.format(Locale.US, "Point %d of %d", index + 1, points), 23, INK);
        progress.setTypeface(bold); pointCard.addView(progress);
        liveState = text("Waiting for sensors…", 16, MUTED); pointCard.addView(liveState); refreshLive();
        pointCard.addView(text(String.format(Locale.US,
                "From the plan's top-left corner:\n%.2f m from the left · %.2f m from the top", x, y), 14, MUTED));
        if (!Double.isNaN(values[index])) pointCard.addView(text(number(values[index]) + (cautions[index] ? " · caution saved" : " · captured"), 22, INK));
        pointCard.addView(button(Double.isNaN(values[index]) ? "Measure this point" : "Remeasure this point", this::capture));
        // Built through button() and then given a new listener below, because the busy check in
        // button() would otherwise block the click during a capture.
        cancelCapture = button("Cancel capture", () -> {});
        cancelCapture.setBackground(bg(SOFT));
        cancelCapture.setVisibility(View.GONE);
        // Replaces the busy-guarded listener so a running capture can be cancelled.
        cancelCapture.setOnClickListener(v -> {
            // Drops the running capture and rebuilds the view, which hides this button again;
            // stored values stay unchanged.
            handler.removeCallbacksAndMessages(null); capturing = false; render();
        });
        pointCard.addView(cancelCapture);
        pointCard.addView(button("Where should I place my phone?", () -> showPositionHelp()));
        LinearLayout nav = new LinearLayout(this);
        TextView prev = button("‹ Previous", () -> movePoint(-1));
        TextView next = button(index == points - 1 ? "Last point" : "Next ›", () -> movePoint(1));
        // The Previous and Next buttons are disabled and dimmed at the first and last points, and
        // movePoint also clamps the index.
        prev.setEnabled(index > 0); prev.setAlpha(index > 0 ? 1f : .35f);
        next.setEnabled(index < points - 1); next.setAlpha(index < points - 1 ? 1f : .35f);
        LinearLayout.LayoutParams left = new LinearLayout.LayoutParams(0, dp(48), 1f); left.rightMargin = dp(6);
        nav.addView(prev, left); nav.addView(next, new LinearLayout.LayoutParams(0, dp(48), 1f));
        pointCard.addView(nav);
        pointCard.addView(text("Place phone face up. Capture starts after 3 seconds and runs for 2 seconds. Swipe modes only when capture is idle.", 12, MUTED));
        if (complete()) {
            // Stored values come from clamped lux and are never negative, so max can start at 0;
            // min starts at MAX_VALUE so the first point replaces it.
            LinearLayout result = card(); double sum = 0, min = Double.MAX_VALUE, max = 0; int cautious = 0;
            for (int i = 0; i < points; i++) { sum += values[i]; min = Math.min(min, values[i]); max = Math.max(max, values[i]); if (cautions[i]) cautious++; }
            double avg = sum / points;
            result.addView(text("Spatial average · " + number(avg), 24, INK));
            // The uniformity ratio is skipped when the average is 0, as when every point reads 0
            // lux.
            result.addView(text("Min " + number(min) + " · Max " + number(max) + "\nUniformity (min / average): " +
                    (avg > 0 ? String.format(Locale.US, "%.2f", SurveyQuality.uniformity(min, avg)) : "— (zero average)") + "\n" + cautious + " point(s) saved with a caution.", 14, MUTED));
            // Appends the survey with a timestamp to the "surveys" array and deletes the draft in
            // the same edit. Setting saved then turns persist into a no-op and hides this button.
            if (!saved && !viewing) result.addView(button("Save survey", () -> {
                try {
                    JSONArray old = new JSONArray(prefs.getString("surveys", "[]"));
                    JSONObject o = json(); o.put("time", System.currentTimeMillis()); old.put(o);
                    prefs.edit().putString("surveys", old.toString()).remove("surveyDraft").apply();
                    saved = true; render(); toast("Survey saved.");
                } catch (Exception ex) { toast("Could not save survey."); }
            }));
        }
        body.addView(button("New survey", () -> new AlertDialog.Builder(host).setTitle("Start a new survey?")
                .setMessage("The current draft will be replaced. Saved surveys are kept.")
                .setPositiveButton("New survey", (d, which) -> { values = null; saved = false; viewing = false; prefs.edit().remove("surveyDraft").apply(); render(); })
                .setNegativeButton("Cancel", null).show()));
        body.addView(button("Saved surveys", this::savedSurveys));
    }

    /**
     * liveState is null until the first survey view exists. A tilt of 10° or less counts as level.
     */
    void refreshLive() {
        if (liveState == null) return;
        liveState.setText((gotLight ? number(lux) : "Waiting for light sensor") + "  ·  " +
                (gotTilt ? String.format(Locale.US, "Tilt %.0f° %s", tilt, tilt <= 10 ? "· level" : "· adjust phone") : "Level check unavailable"));
    }

    /**
     * Resets the samples and peaks, then calls tick at once to start the countdown.
     */
    void capture() {
        if (light == null) { toast("No ambient light sensor on this device."); return; }
        capturing = true; reviewPending = false; if (cancelCapture != null) cancelCapture.setVisibility(View.VISIBLE);
        captureValues.clear(); captureStart = SystemClock.elapsedRealtime(); maxTilt = 0; maxMotion = 0; tick();
    }
    /**
     * Re-posts itself every 100 ms. For the first 3 s it shows a countdown: e/1000 gives 3 from
     * 0–999 ms and 1 from 2000–2999 ms. From 3 s to 5 s it samples the latest lux, about 20 ticks,
     * and finishes at 5 s. If the sensor reports less often than every tick, a tick repeats the
     * last reading.
     */
    void tick() {
        if (!capturing) return;
        long e = SystemClock.elapsedRealtime() - captureStart;
        if (e < 3000) {
            progress.setText("Step away · " + (3 - e / 1000));
        } else {
            if (gotLight) captureValues.add(lux);
            maxTilt = Math.max(maxTilt, tilt); maxMotion = Math.max(maxMotion, motion); progress.setText("Capturing · keep still");
        }
        if (e < 5000) { handler.postDelayed(this::tick, 100); return; }
        capturing = false;
        // No samples means the light sensor sent nothing during the window, so nothing is stored.
        if (captureValues.isEmpty()) { toast("No light reading received. Try again."); render(); return; }
        double sum = 0, low = Double.MAX_VALUE, high = 0;
        for (double v : captureValues) { sum += v; low = Math.min(low, v); high = Math.max(high, v); }
        double average = sum / captureValues.size();
        // An empty warning string means the reading is stored without a caution flag; otherwise
        // the user chooses what to do.
        String warning = SurveyQuality.warnings(low, high, average, maxTilt, maxMotion, gotTilt, gotMotion);
        if (warning.isEmpty()) { accept(average, false); return; }
        // Keeps isBusy true while the dialog is open. "Save anyway" stores the reading with a
        // caution flag, while Cancel or dismissing the dialog discards it.
        reviewPending = true;
        new AlertDialog.Builder(host).setTitle("Check this measurement")
                .setMessage(warning + "\n\nThese checks are app heuristics, not a calibration or standards assessment.")
                .setPositiveButton("Measure again", (d, which) -> { reviewPending = false; capture(); })
                .setNegativeButton("Save anyway", (d, which) -> accept(average, true))
                .setNeutralButton("Cancel", (d, which) -> { reviewPending = false; render(); })
                .setOnCancelListener(d -> { reviewPending = false; render(); }).show();
    }
    /**
     * After storing, index jumps to the first unmeasured point counted from 0, not the next one in
     * order: measuring point 3 while point 1 is empty moves back to point 1. If every point is
     * measured, index stays put.
     */
    void accept(double average, boolean cautious) {
        reviewPending = false;
        values[index] = average; cautions[index] = cautious; saved = false;
        for (int i = 0; i < points; i++) if (Double.isNaN(values[i])) { index = i; break; }
        persist(); render(); animatePoint(1);
        // Tips stop once the survey is complete or the user has chosen fewer auto tips.
        if (!complete() && prefs.getBoolean("surveyAutoTips", true)) showPositionHelp();
    }

    JSONObject json() throws JSONException {
        JSONObject o = new JSONObject(); o.put("name", name); o.put("width", width); o.put("length", length);
        o.put("height", height); o.put("plane", plane); o.put("points", points); o.put("index", index);
        JSONArray v = new JSONArray(), cautionFlags = new JSONArray();
        // Unmeasured points are written as JSON null, and load turns null back into NaN.
        for (int i = 0; i < points; i++) { v.put(Double.isNaN(values[i]) ? JSONObject.NULL : values[i]); cautionFlags.put(cautions[i]); }
        o.put("values", v); o.put("cautions", cautionFlags); return o;
    }
    /**
     * Does nothing without a survey, after a save (the draft was removed), or while a stored
     * survey is open, so that survey never overwrites the draft.
     */
    void persist() {
        if (values == null || saved || viewing) return;
        try { prefs.edit().putString("surveyDraft", json().toString()).apply(); } catch (Exception ignored) {}
    }
    /**
     * Throws on a missing field or on a grid other than 4, 6 or 9, and callers catch this. The
     * index is clamped into range, and a missing caution flag reads as false.
     */
    void load(JSONObject o) throws JSONException {
        name = o.getString("name"); width = o.getDouble("width"); length = o.getDouble("length");
        height = o.getDouble("height"); plane = o.getString("plane"); points = o.getInt("points");
        if (points != 4 && points != 6 && points != 9) throw new JSONException("grid");
        index = Math.min(points - 1, Math.max(0, o.optInt("index")));
        values = new double[points]; cautions = new boolean[points];
        for (int i = 0; i < points; i++) {
            values[i] = o.getJSONArray("values").isNull(i) ? Double.NaN : o.getJSONArray("values").getDouble(i);
            cautions[i] = o.getJSONArray("cautions").optBoolean(i);
        }
    }
    /**
     * Each label combines the name, the point count and the stored time. Picking a survey first
     * stores the current draft, then loads the pick with viewing and saved set, so neither persist
     * nor Save touches it.
     */
    void savedSurveys() {
        try {
            JSONArray old = new JSONArray(prefs.getString("surveys", "[]"));
            if (old.length() == 0) { toast("No saved surveys yet."); return; }
            String[] labels = new String[old.length()];
            for (int i = 0; i < labels.length; i++) {
                JSONObject o = old.getJSONObject(i);
                labels[i] = o.optString("name") + " · " + o.optInt("points") + " points · " +
                        new SimpleDateFormat("MMM d, HH:mm", Locale.US).format(new Date(o.optLong("time")));
            }
            new AlertDialog.Builder(host).setTitle("Saved surveys").setItems(labels, (d, i) -> {
                try { persist(); load(old.getJSONObject(i)); viewing = true; saved = true; render(); }
                catch (Exception ex) { toast("Could not open survey."); }
            }).setNegativeButton("Close", null).show();
        } catch (Exception e) { toast("Could not read surveys."); }
    }


    boolean isBusy() { return capturing || reviewPending; }
    void onEntered() {
        // Shown at most once per controller and only before any survey exists. Posting it to the
        // handler lets the current work finish first.
        if (!introShown && values == null) { introShown = true; handler.post(() -> new AlertDialog.Builder(host)
                .setTitle("Set up your space")
                .setMessage("Enter the width and length of the area you can measure: a whole room or a smaller work area. Choose your horizontal measurement surface and 4, 6 or 9 points.\n\nUse the plan's top-left corner as a consistent reference. Swipe right to return to Spot Meter; your entries are kept.")
                .setPositiveButton("Got it", null).show()); }
    }
    void showPositionHelp() {
        if (values == null || isBusy()) return;
        // Uses the same cell-centre formula as survey(), so the dialog and the point card give the
        // same distances.
        double x = (index % columns() + .5) * width / columns(), y = (index / columns() + .5) * length / rows();
        new AlertDialog.Builder(host).setTitle("Position your phone · Point " + (index + 1))
                .setMessage(String.format(Locale.US,
                        "From the top-left reference corner of your plan, move %.2f m from the left edge and %.2f m from the top edge.\n\n%s at %.2f m above the floor. Place the phone face up and parallel to that horizontal surface.\n\nTap Measure, take your hand away and step out of the light path. You have 3 seconds before the 2-second capture. For a normal room check, keep the usual task lighting on.",
                        x, y, plane, height))
                .setPositiveButton("Ready", null)
                .setNeutralButton("Fewer auto tips", (d, which) -> prefs.edit().putBoolean("surveyAutoTips", false).apply())
                .show();
    }
    void movePoint(int delta) {
        if (isBusy()) return;
        // Clamped to the grid; a move past either end returns without a rebuild or animation.
        int next = Math.max(0, Math.min(points - 1, index + delta));
        if (next == index) return;
        index = next; persist(); render(); animatePoint(delta);
    }
    /**
     * Slides the newly built point card in from 36 dp on the side of the move while fading it from
     * half to full opacity over 200 ms.
     */
    void animatePoint(int direction) {
        if (pointCard == null) return;
        pointCard.setTranslationX(dp(36) * direction); pointCard.setAlpha(.5f);
        pointCard.animate().translationX(0).alpha(1f).setDuration(200).start();
    }
    void toast(String s) { Toast.makeText(this, s, Toast.LENGTH_SHORT).show(); }

    /**
     * Reads the controller's fields directly when drawing, so each render's new plan reflects the
     * current values and selection.
     */
    class PlanView extends View {
        final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        final RectF room = new RectF();
        float cellWidth, cellHeight;
        PlanView(Context c) {
            super(c);
            setContentDescription("Room plan, " + width + " by " + length +
                    " metres. Selected point " + (index + 1) + " of " + points +
                    ". Use Previous and Next to select points.");
        }
        /**
         * Scales the room to fit, keeping its aspect ratio, with 38 dp and 32 dp of margin left
         * for the labels. At density 1, a 300 × 200 px view leaves 262 × 168; a 4 × 4 m room gets
         * scale min(65.5, 42) = 42, so it is drawn 168 px square, from left 66 and top 16.
         */
        void geometry() {
            float availableWidth = Math.max(1, getWidth() - dp(38));
            float availableHeight = Math.max(1, getHeight() - dp(32));
            float scale = (float) Math.min(availableWidth / width, availableHeight / length);
            float renderedWidth = (float) width * scale, renderedHeight = (float) length * scale;
            room.set((getWidth() - renderedWidth) / 2f, (getHeight() - renderedHeight) / 2f,
                    (getWidth() + renderedWidth) / 2f, (getHeight() + renderedHeight) / 2f);
            cellWidth = renderedWidth / columns(); cellHeight = renderedHeight / rows();
        }
        @Override protected void onDraw(Canvas canvas) {
            // Geometry is recomputed on each draw because the view size may have changed since the
            // last layout.
            geometry();
            p.setStyle(Paint.Style.FILL); p.setColor(SOFT);
            canvas.drawRoundRect(room, dp(8), dp(8), p);
            p.setStrokeWidth(dp(1)); p.setColor(MUTED);
            for (int i = 1; i < columns(); i++) canvas.drawLine(room.left + i * cellWidth, room.top,
                    room.left + i * cellWidth, room.bottom, p);
            for (int i = 1; i < rows(); i++) canvas.drawLine(room.left, room.top + i * cellHeight,
                    room.right, room.top + i * cellHeight, p);
            p.setTextAlign(Paint.Align.CENTER); p.setTypeface(regular); p.setTextSize(dp(11));
            canvas.drawText(String.format(Locale.US, "%.1f m", width), getWidth() / 2f, room.top - dp(7), p);
            p.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(String.format(Locale.US, "%.1f m", length), room.right + dp(3), room.centerY(), p);
            for (int i = 0; i < points; i++) {
                float col = room.left + (i % columns() + .5f) * cellWidth;
                float row = room.top + (i / columns() + .5f) * cellHeight;
                // The radius is capped at 16 dp and at 32% of the smaller cell side so
                // neighbouring circles do not touch.
                float radius = Math.min(dp(16), Math.min(cellWidth, cellHeight) * .32f);
                // Fill colours: the selected point is orange, an unmeasured point uses the card
                // colour, and a measured point uses the remaining colour.
                p.setColor(i == index ? ORANGE : (Double.isNaN(values[i]) ? CARD : 0xff416c59));
                p.setStyle(Paint.Style.FILL); canvas.drawCircle(col, row, radius, p);
                p.setColor(INK); p.setTextAlign(Paint.Align.CENTER); p.setTypeface(bold);
                // Keeps the label size between 6 and 12 dp, following the radius.
                p.setTextSize(Math.max(dp(6), Math.min(dp(12), radius)));
                canvas.drawText(String.valueOf(i + 1) + (cautions[i] ? "!" : ""), col, row + dp(4), p);
            }
        }
        /**
         * Consumes every event so the scroll view does not treat the gesture as its own; only a
         * finger lifted inside the room selects a point.
         */
        @Override public boolean onTouchEvent(MotionEvent event) {
            if (isBusy()) return true;
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                geometry();
                if (room.contains(event.getX(), event.getY())) {
                    // The min guards against float rounding at the far edges giving an index one
                    // past the last column or row.
                    int col = Math.min(columns() - 1, (int) ((event.getX() - room.left) / cellWidth));
                    int row = Math.min(rows() - 1, (int) ((event.getY() - room.top) / cellHeight));
                    // render replaces this view with a new plan that highlights the chosen point.
                    index = row * columns() + col; persist(); render(); performClick();
                }
            }
            return true;
        }
        /**
         * Overridden so that the call from onTouchEvent still fires accessibility click events
         * through the superclass.
         */
        @Override public boolean performClick() { super.performClick(); return true; }
    }
}
