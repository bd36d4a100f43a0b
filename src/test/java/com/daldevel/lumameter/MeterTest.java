/*
 * Drives MainActivity's Spot Meter, History, Guide and Settings screens through the helpers
 * inherited from AppTest. measure starts the activity past its tips, send feeds sensor events,
 * click finds views by their text, and assertions read the activity's fields, its preferences,
 * toasts and the intents it starts. listening, reading and saveReading build on one another:
 * reading waits out the sample interval so a light event counts as a sample, and saveReading adds
 * the save dialog on top of it. Several tests call launch a second time, so a new activity checks
 * which choices were kept in preferences.
 */
package com.daldevel.lumameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The Spot Meter, History, Guide and Settings jobs, from MainActivity's own screens. */
@RunWith(RobolectricTestRunner.class)
public class MeterTest extends AppTest {
    /**
     * True only when the activity object itself is registered with the shadow SensorManager, which
     * is how the tests tell whether live measuring is running.
     */
    boolean listening() {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        return shadowOf(manager).hasListener(activity);
    }

    /** A light reading once the sample interval has passed, so it counts in Min / Avg / Max. */
    void reading(float lux) {
        // Advancing the main looper 600 ms first puts the event past the default 0.5 s interval,
        // so it enters the statistics; a bare send updates the display but is not sampled.
        idle(600);
        send(Sensor.TYPE_LIGHT, lux);
    }

    /**
     * The last click matches the dialog's exact "Save" button, because an open dialog is searched
     * before the screen and exact text wins over the "＋  Save" that merely contains it.
     */
    void saveReading(float lux, String note) {
        reading(lux);
        click("＋  Save");
        type("e.g. Desk by the window, 3 pm", note);
        click("Save");
    }

    /**
     * The tips dialog keeps the sensor unregistered until × closes it, and reopening the tips from
     * Settings unregisters it again. Switching off the launch tips makes the second launch open no
     * dialog.
     */
    @Test public void tipsHoldTheListenerUntilClosedAndLearnMoreOpensTheGuide() {
        launch();
        assertTrue(dialogShows("Before you measure"));
        assertFalse(listening());
        click("×");
        assertNull(dialog());
        assertTrue(listening());
        click("Settings");
        click("Review preparation tips");
        assertFalse(listening());
        click("Learn more →");
        assertTrue(shows("Light guide"));
        click("Settings");
        click("Show preparation tips on launch");
        launch();
        assertNull(dialog());
    }

    /**
     * 180 lux is 16.7 fc at 10.764 lux per foot-candle, and "add 120" puts the default target's
     * lower bound at 300. The 900 event is sent without waiting, so only 180 and 420 are sampled:
     * Min 180, Avg (180 + 420) / 2 = 300, Max 420. The dial's second arc sweeps log10(900) / 5 ×
     * 180 ≈ 106.3 degrees, and the chart draws one path.
     */
    @Test public void liveReadingShowsValueStatusStatisticsAndTarget() {
        measure();
        assertEquals("●  Waiting for sensor", activity.statusText.getText().toString());
        reading(180);
        assertEquals("180", activity.valueText.getText().toString());
        assertEquals("LUX  ·  16.7 FC", activity.secondaryText.getText().toString());
        assertEquals("●  Measuring live", activity.statusText.getText().toString());
        assertEquals("A little dim · add 120 LUX", activity.guideText.getText().toString());
        reading(420);
        assertEquals("Within your target range.", activity.guideText.getText().toString());
        send(Sensor.TYPE_LIGHT, 900);
        assertEquals("900", activity.valueText.getText().toString());
        assertEquals("On the bright side. Check for glare.", activity.guideText.getText().toString());
        assertEquals("Min  180     Avg  300     Max  420", activity.statsText.getText().toString());
        assertEquals(2, activity.samples.size());
        assertEquals(Math.log10(900) / 5 * 180, drawn(activity.dial).getDrawnArc(1).sweepAngle, 0.01);
        assertEquals(1, drawn(activity.chart).getPathPaintHistoryCount());
    }

    /**
     * Pausing before any reading is refused, so the status stays at waiting. Once paused, a 999
     * reading leaves 250 on screen until a tap on the dial resumes.
     */
    @Test public void pauseIsRefusedBeforeAReadingAndFreezesTheDisplay() {
        measure();
        click("Ⅱ  Pause");
        assertEquals("●  Waiting for sensor", activity.statusText.getText().toString());
        reading(250);
        click("Ⅱ  Pause");
        assertEquals("●  Reading paused", activity.statusText.getText().toString());
        reading(999);
        assertEquals("250", activity.valueText.getText().toString());
        activity.dial.performClick();
        reading(999);
        assertEquals("999", activity.valueText.getText().toString());
    }

    /**
     * 538.2 / 10.764 gives 50.0 fc. Tapping the secondary line switches back to lux, the Settings
     * row flips its label, and the fc choice is still set after a fresh launch.
     */
    @Test public void unitsSwitchByChipLineAndSettingsAndAreKept() {
        measure();
        reading(538.2f);
        click("FC (foot-candles)");
        assertEquals("50.0", activity.valueText.getText().toString());
        assertEquals("FC  ·  538 Lux", activity.secondaryText.getText().toString());
        activity.secondaryText.performClick();
        assertEquals("538", activity.valueText.getText().toString());
        click("Settings");
        click("Lux (lx) → Foot-candles (fc)");
        assertTrue(shows("Foot-candles (fc) → Lux (lx)"));
        launch();
        assertTrue(activity.fc);
    }

    /**
     * Row 1 of the list is Office & desk; 600 lux counts as bright there, so that target's upper
     * bound is below 600. The chosen index 1 is still set after a fresh launch.
     */
    @Test public void lightTargetIsChosenFromTheListAndKept() {
        measure();
        click("Reading & study  ▾");
        choose(1);
        assertTrue(shows("Office & desk  ▾"));
        reading(600);
        assertEquals("On the bright side. Check for glare.", activity.guideText.getText().toString());
        launch();
        assertEquals(1, activity.place);
    }

    /**
     * Reset empties Min, Avg and Max to dashes but leaves the last value shown.
     */
    @Test public void resetClearsStatisticsButKeepsTheReading() {
        measure();
        reading(300);
        click("↻  Reset session");
        assertEquals("Min  —     Avg  —     Max  —", activity.statsText.getText().toString());
        assertEquals("300", activity.valueText.getText().toString());
    }

    /**
     * Saving without a reading only shows a toast; after one, the note and the lux are stored in
     * the first object of the records array.
     */
    @Test public void saveIsRefusedBeforeAReadingThenStoresTheNote() throws Exception {
        measure();
        click("＋  Save");
        assertEquals("Wait for a sensor reading before saving.", toast());
        saveReading(320, "Desk");
        assertEquals("Reading saved.", toast());
        assertEquals("Desk", activity.records.getJSONObject(0).getString("note"));
        assertEquals(320, activity.records.getJSONObject(0).getDouble("lux"), 0.01);
    }

    /**
     * Records are stored oldest first but listed newest first, as the two rows' positions in the
     * body show. "Edit note" finds the first match, which is the top (newest) row, so the rename
     * lands at index 1. The first "Delete" is the row's button and the second is the confirmation
     * dialog's, searched first while it is open.
     */
    @Test public void historyListsNewestFirstEditsAndDeletesAfterConfirming() throws Exception {
        measure();
        saveReading(100, "first");
        saveReading(200, "second");
        click("History");
        assertTrue(shows("2 readings saved on this device."));
        // Each note sits in a row view, so the rows' child indexes in the body give the listing
        // order.
        assertTrue(activity.body.indexOfChild((View) view("second").getParent())
                < activity.body.indexOfChild((View) view("first").getParent()));
        click("Edit note");
        type(null, "renamed");
        click("Save");
        assertEquals("renamed", activity.records.getJSONObject(1).getString("note"));
        click("Delete");
        click("Delete");
        assertEquals(1, activity.records.length());
        assertEquals("first", activity.records.getJSONObject(0).getString("note"));
    }

    /**
     * Export asks the system picker for a new text/csv document. The test answers RESULT_OK with a
     * URI whose stream it owns, then reads back what the activity wrote. Splitting on CRLF gives
     * the header and one record. The note starts with =, so it is written with a leading
     * apostrophe and its inner quotes doubled, and spreadsheets read it as text, not a formula.
     */
    @Test public void exportWritesTheCsvThePickerAsksFor() {
        measure();
        saveReading(538.2f, "=SUM(A1) \"lamp\"");
        click("History");
        click("↓  Export CSV");
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, asked.intent.getAction());
        assertEquals("text/csv", asked.intent.getType());
        assertTrue(asked.intent.getStringExtra(Intent.EXTRA_TITLE).endsWith(".csv"));
        Uri file = Uri.parse("content://documents/luma.csv");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(file, out);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals("CSV file saved.", toast());
        String csv = new String(out.toByteArray(), StandardCharsets.UTF_8);
        assertTrue(csv.startsWith("\ufeffDate (local time),Space,Illuminance (lx),"));
        String[] rows = csv.split("\r\n");
        assertEquals(2, rows.length);
        assertTrue(rows[1].contains(",\"Reading & study\",538.2"));
        assertTrue(rows[1].contains(",50.0"));
        assertTrue(rows[1].endsWith(",\"'=SUM(A1) \"\"lamp\"\"\""));
    }

    /**
     * Every write throws, so the activity must report failure with a toast and clear pendingExport
     * rather than leave the export waiting.
     */
    @Test public void exportReportsAFileThatCannotBeWritten() {
        measure();
        saveReading(100, "x");
        click("History");
        click("↓  Export CSV");
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        Uri file = Uri.parse("content://documents/full.csv");
        shadowOf(activity.getContentResolver()).registerOutputStream(file, new OutputStream() {
            @Override public void write(int b) throws IOException { throw new IOException("disk full"); }
        });
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals("Could not save the file.", toast());
        assertNull(activity.pendingExport);
    }

    /**
     * Topics ending in "+" expand when tapped. Using the Kitchen counter target sets place 3 and
     * renames the Measure tab's chip. Source links start ACTION_VIEW with the fourth source's
     * address. After checkActivities(true), Robolectric throws ActivityNotFoundException when no
     * activity resolves the intent, so the second link shows the no-browser toast instead.
     */
    @Test public void guideShowsTopicsSpacesAndOpensSourcesInTheBrowser() {
        measure();
        click("Guide");
        click("Measure a grid, not one spot  +");
        assertTrue(shows("Spatial average = sum of point illuminances"));
        click("Spaces");
        click("Home");
        click("Kitchen counter  +");
        click("Use target & measure →");
        assertEquals(3, activity.place);
        assertTrue(shows("Kitchen counter  ▾"));
        click("Guide");
        click("Standards");
        click("Sources & editions  +");
        click("ISO · 2025 publication list (ISO/CIE 8995-1) ↗");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(FieldGuide.SOURCES[3][1], browser.getDataString());
        shadowOf(activity.getApplication()).checkActivities(true);
        click("USGBC · Daylight measurement guidance ↗");
        assertEquals("No browser available.", toast());
    }

    /**
     * 12 lies outside 0.1 to 10 and is refused; 2 is accepted, so 150 lux reads 300. Resetting
     * after confirmation returns the factor to 1 and drops the current reading.
     */
    @Test public void calibrationScalesReadingsAndRefusesOutOfRange() {
        measure();
        click("Settings");
        type("Multiplier (0.1 to 10)", "12");
        click("Apply multiplier");
        assertEquals("Enter a number between 0.1 and 10.", toast());
        type("Multiplier (0.1 to 10)", "2");
        click("Apply multiplier");
        assertEquals("Calibration updated. Session reset.", toast());
        assertTrue(shows("Current multiplier × 2.000"));
        click("Measure");
        reading(150);
        assertEquals("300", activity.valueText.getText().toString());
        click("Settings");
        click("Reset calibration to ×1.000");
        click("Reset");
        assertEquals(1f, activity.factor, 0f);
        assertFalse(activity.hasReading);
    }

    /**
     * The two switches set FLAG_KEEP_SCREEN_ON and a window brightness of 0.1.
     */
    @Test public void screenOptionsKeepAwakeAndDim() {
        measure();
        click("Settings");
        click("Keep screen awake");
        click("Dim screen to reduce stray light");
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(.1f, window.screenBrightness, 0f);
    }

    /**
     * Choosing row 1 (1.0 s) resets the session. The next 100 is sampled, but the 300 arrives only
     * 600 ms later and is skipped, so all three figures read 100. The 200 comes 1200 ms after the
     * last sample, giving Avg (100 + 200) / 2 = 150.
     */
    @Test public void sampleIntervalPacesStatisticsAndResetsTheSession() {
        measure();
        reading(100);
        click("Settings");
        click("Sample interval · 0.5 s");
        choose(1);
        assertTrue(shows("Sample interval · 1.0 s"));
        click("Measure");
        assertEquals("Min  —     Avg  —     Max  —", activity.statsText.getText().toString());
        reading(100);
        reading(300);
        assertEquals("Min  100     Avg  100     Max  100", activity.statsText.getText().toString());
        reading(200);
        assertEquals("Min  100     Avg  150     Max  200", activity.statsText.getText().toString());
    }

    /**
     * Survey keys are seeded straight into preferences, so the test shows that deleting all
     * removes them too and rewrites records as an empty array.
     */
    @Test public void deleteAllRemovesReadingsSurveysAndTheDraft() {
        measure();
        saveReading(100, "x");
        activity.prefs.edit().putString("surveys", "[{}]").putString("surveyDraft", "{}").apply();
        click("Settings");
        click("Delete all saved readings");
        click("Delete all");
        assertEquals("Saved readings and surveys deleted.", toast());
        assertEquals(0, activity.records.length());
        assertFalse(activity.prefs.contains("surveys"));
        assertFalse(activity.prefs.contains("surveyDraft"));
        assertEquals("[]", activity.prefs.getString("records", null));
    }

    /**
     * The About and Privacy dialogs show their texts, and both website entries start ACTION_VIEW
     * intents.
     */
    @Test public void aboutWebsiteAndPrivacy() {
        measure();
        click("Settings");
        click("About BRIGHTFIELD TOOLS");
        assertTrue(dialogShows("Version 1.0.1"));
        click("Visit brightfield-tools.example");
        assertEquals("https://brightfield-tools.example", shadowOf(activity).getNextStartedActivity().getDataString());
        click("Official website · brightfield-tools.example");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        click("Privacy policy");
        assertTrue(dialogShows("Automatic Android app backup is disabled."));
    }

    /**
     * Sends down, two moves and up along y = 400 over 150 ms through the activity's
     * dispatchTouchEvent; from left to right switches to Spot Meter, from right to left to Space
     * Survey.
     */
    void swipe(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, 400, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, 400, 0));
        idle(0);
    }

    /**
     * Leaving the survey for Spot Meter restarts listening. Once "Measure this point" starts a
     * capture, both the mode button (with a toast) and a swipe leave survey mode on.
     */
    @Test public void modesSwitchByButtonAndSwipeButNotDuringACapture() {
        measure();
        click("Space Survey");
        assertTrue(activity.surveyMode);
        click("Got it");
        swipe(100, 400);
        assertFalse(activity.surveyMode);
        assertTrue(listening());
        swipe(400, 100);
        assertTrue(activity.surveyMode);
        click("Start survey →");
        click("Ready");
        click("Measure this point");
        click("Spot Meter");
        assertEquals("Finish or cancel the capture first.", toast());
        swipe(100, 400);
        assertTrue(activity.surveyMode);
    }

    /**
     * Recreation keeps the tips dialog, survey mode (not in its preparing state) and tab 2, the
     * Guide.
     */
    @Test public void recreationRestoresTabModeAndTips() {
        launch();
        recreate();
        assertTrue(dialogShows("Before you measure"));
        click("×");
        click("Space Survey");
        recreate();
        assertTrue(activity.surveyMode);
        assertFalse(activity.preparing);
        click("Got it");
        click("Guide");
        recreate();
        assertEquals(2, activity.tab);
        assertTrue(shows("Light guide"));
    }
}
