/*
 * Drives the Space Survey mode through the activity and reads the state of its SurveyController:
 * values, cautions, the selected index, the point count and the capture flags. openSurvey, start,
 * hold and capturePoint build on one another. After "Measure this point", a 3 s countdown runs,
 * then about 2 s of sampling, so waiting 5100 ms covers a whole capture. A clean capture stores
 * the value and shows the next point's positioning tip; a warned one opens a dialog that keeps the
 * controller busy.
 */
package com.daldevel.lumameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Space Survey jobs, from the Measure tab's Space Survey mode. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest extends AppTest {
    SurveyController survey() {
        return activity.surveyController;
    }

    /** Starts the app and opens Space Survey past its intro. */
    void openSurvey() {
        measure();
        click("Space Survey");
        if (dialogShows("Got it")) click("Got it");
    }

    /**
     * Counts only visible EditTexts in view order; index 0 is the name field and index 1 the first
     * dimension.
     */
    EditText field(int n) {
        List<TextView> views = new ArrayList<>();
        collect(survey().root, views);
        views.removeIf(v -> !(v instanceof EditText));
        return (EditText) views.get(n);
    }

    /**
     * Finds the grid spinner two views before the start button in the same card. Positions 0, 1
     * and 2 give 4, 6 and 9 points.
     */
    Spinner grid() {
        TextView start = view("Start survey →");
        ViewGroup card = (ViewGroup) start.getParent();
        return (Spinner) card.getChildAt(card.indexOfChild(start) - 2);
    }

    /**
     * Starting opens the first point's positioning tip, which Ready closes.
     */
    void start() {
        click("Start survey →");
        click("Ready");
    }

    /** The light the phone sees, and gravity along its axes while it lies still. */
    void hold(float lux, float... gravity) {
        send(Sensor.TYPE_LIGHT, lux);
        send(Sensor.TYPE_GRAVITY, gravity);
        send(Sensor.TYPE_ACCELEROMETER, gravity);
    }

    /** Measures the selected point with the phone flat and still, then closes the next point's tip. */
    void capturePoint(float lux) {
        click("this point");
        hold(lux, 0, 0, 9.81f);
        idle(5100);
        if (dialogShows("Ready")) click("Ready");
    }

    /**
     * A non-numeric width and 120 m are both refused, leaving values null. The name, width and
     * 9-point grid are still filled in after a fresh launch, and starting uses them.
     */
    @Test public void setupRefusesBadSizesShowsTheIntroOnceAndKeepsItsFields() {
        measure();
        click("Space Survey");
        assertTrue(dialogShows("Choose your horizontal measurement surface and 4, 6 or 9 points."));
        click("Got it");
        field(1).setText("wide");
        click("Start survey →");
        assertEquals("Use dimensions 0.3–100 m and height 0–20 m.", toast());
        field(1).setText("120");
        click("Start survey →");
        assertNull(survey().values);
        field(0).setText("Lab");
        field(1).setText("3");
        grid().setSelection(2);
        idle(0);
        launch();
        click("×");
        click("Space Survey");
        click("Got it");
        assertEquals("3", field(1).getText().toString());
        start();
        assertEquals(9, survey().points);
        assertTrue(shows("Lab · 3.0 × 4.0 m"));
        assertTrue(shows("Point 1 of 9"));
    }

    /**
     * With 6 points, the figures match cell centres of 3 columns × 2 rows over a 4 m square: point
     * 1 at 4/6 ≈ 0.67 m and 4/4 = 1.00 m, point 5 at 2.00 m and 3.00 m.
     */
    @Test public void positionHelpGivesTheSelectedPointsPlace() {
        openSurvey();
        grid().setSelection(1);
        idle(0);
        click("Start survey →");
        assertTrue(dialogShows("move 0.67 m from the left edge and 1.00 m from the top edge"));
        click("Ready");
        for (int i = 0; i < 4; i++) click("Next ›");
        click("Where should I place my phone?");
        assertTrue(dialogShows("Position your phone · Point 5"));
        assertTrue(dialogShows("move 2.00 m from the left edge and 3.00 m from the top edge"));
    }

    /**
     * The countdown shows 3 at first and switches to capturing after 3000 ms. 2100 ms later the
     * capture has ended with 300 stored and no caution.
     */
    @Test public void captureCountsDownSamplesAndStoresACleanPoint() {
        openSurvey();
        start();
        click("Measure this point");
        assertEquals("Step away · 3", survey().progress.getText().toString());
        hold(300, 0, 0, 9.81f);
        idle(3000);
        assertEquals("Capturing · keep still", survey().progress.getText().toString());
        idle(2100);
        assertFalse(survey().isBusy());
        assertEquals(300, survey().values[0], 0.01);
        assertFalse(survey().cautions[0]);
        assertTrue(dialogShows("Position your phone · Point 2"));
    }

    /**
     * Gravity along y reads as tilted. Measure again restarts the capture, Cancel leaves the value
     * NaN, and Save anyway stores 300 with its caution flag set.
     */
    @Test public void aWarnedCaptureOffersMeasureAgainSaveAnywayAndCancel() {
        openSurvey();
        start();
        click("Measure this point");
        hold(300, 0, 9.81f, 0);
        idle(5100);
        assertTrue(dialogShows("• Phone tilted."));
        assertTrue(survey().isBusy());
        click("Measure again");
        assertTrue(survey().capturing);
        idle(5100);
        click("Cancel");
        assertFalse(survey().isBusy());
        assertTrue(Double.isNaN(survey().values[0]));
        click("Measure this point");
        idle(5100);
        click("Save anyway");
        assertEquals(300, survey().values[0], 0.01);
        assertTrue(survey().cautions[0]);
    }

    /**
     * Only a light sensor exists. The 200 arrives 3.5 s in, inside the sampling window, so the
     * spread of 100 is above max(5, 20% of 150). Tilt is never judged, only reported unavailable.
     */
    @Test public void qualityChecksCatchChangingLightAndMissingSensors() {
        launch(Sensor.TYPE_LIGHT);
        click("×");
        click("Space Survey");
        click("Got it");
        start();
        click("Measure this point");
        send(Sensor.TYPE_LIGHT, 100);
        idle(3500);
        send(Sensor.TYPE_LIGHT, 200);
        idle(1600);
        assertTrue(dialogShows("• Light changed during capture."));
        assertTrue(dialogShows("• Orientation check unavailable"));
        assertTrue(dialogShows("• Movement check unavailable"));
        assertFalse(dialogShows("• Phone tilted."));
    }

    /**
     * After Cancel capture no value appears even 5100 ms later. Pausing the activity also cancels
     * a running capture, with a toast.
     */
    @Test public void aCaptureIsCancelledByItsButtonOrByLeavingTheScreen() {
        openSurvey();
        start();
        click("Measure this point");
        send(Sensor.TYPE_LIGHT, 300);
        click("Cancel capture");
        assertFalse(survey().capturing);
        idle(5100);
        assertTrue(Double.isNaN(survey().values[0]));
        click("Measure this point");
        controller.pause();
        assertEquals("Capture cancelled. Your saved points are kept.", toast());
        assertFalse(survey().capturing);
    }

    /**
     * The plan is the third child of the body's third card and draws one circle per point.
     * geometry() fills room and cell sizes first. A lone ACTION_UP at 1.5 cells across and down
     * hits column 1, row 1, which is index 3 in the 2 × 2 grid.
     */
    @Test public void pointsAreChosenByPreviousNextAndTheirPlace() {
        openSurvey();
        start();
        click("Next ›");
        assertEquals(1, survey().index);
        click("‹ Previous");
        assertEquals(0, survey().index);
        ViewGroup card = (ViewGroup) survey().body.getChildAt(2);
        SurveyController.PlanView plan = (SurveyController.PlanView) card.getChildAt(2);
        assertEquals(4, drawn(plan).getCirclePaintHistoryCount());
        plan.geometry();
        float x = plan.room.left + plan.cellWidth * 1.5f, y = plan.room.top + plan.cellHeight * 1.5f;
        long t = SystemClock.uptimeMillis();
        plan.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
        assertEquals(3, survey().index);
        assertTrue(shows("Point 4 of 4"));
    }

    /**
     * With 200, 300, 400 and 300, the average is 1200 / 4 = 300, Min 200, Max 400, and uniformity
     * is 200 / 300 ≈ 0.67. Saving archives the survey and removes both the save button and the
     * draft.
     */
    @Test public void resultsAppearOnceEveryPointIsMeasuredAndSaveArchives() throws Exception {
        openSurvey();
        start();
        for (float lux : new float[]{200, 300, 400}) capturePoint(lux);
        assertFalse(shows("Spatial average"));
        capturePoint(300);
        assertTrue(shows("Spatial average · 300 Lux"));
        assertTrue(shows("Min 200 Lux · Max 400 Lux\nUniformity (min / average): 0.67\n0 point(s) saved with a caution."));
        click("Save survey");
        assertEquals("Survey saved.", toast());
        assertFalse(shows("Save survey"));
        assertFalse(activity.prefs.contains("surveyDraft"));
        assertEquals(1, new org.json.JSONArray(activity.prefs.getString("surveys", "[]")).length());
    }

    /**
     * The injected survey averages (10 + 20 + 30 + 40) / 4 = 25. Capturing 50 while viewing it
     * replaces point 1: (50 + 20 + 30 + 40) / 4 = 35. There is still no save button and the
     * earlier draft is left unchanged. New survey first asks for confirmation, then clears the
     * values.
     */
    @Test public void savedSurveysOpenReadOnlyAndNewSurveyAsksFirst() {
        openSurvey();
        click("Saved surveys");
        assertEquals("No saved surveys yet.", toast());
        start();
        capturePoint(250);
        String draft = activity.prefs.getString("surveyDraft", "");
        activity.prefs.edit().putString("surveys", "[{\"name\":\"Hall\",\"width\":2,\"length\":2,\"height\":0,"
                + "\"plane\":\"Floor\",\"points\":4,\"values\":[10,20,30,40],\"cautions\":[],\"time\":0}]").apply();
        click("Saved surveys");
        assertTrue(dialogShows("Hall · 4 points"));
        choose(0);
        assertTrue(survey().viewing);
        assertTrue(shows("Spatial average · 25 Lux"));
        assertFalse(shows("Save survey"));
        capturePoint(50);
        assertTrue(shows("Spatial average · 35 Lux"));
        assertFalse(shows("Save survey"));
        assertEquals(draft, activity.prefs.getString("surveyDraft", ""));
        click("New survey");
        assertTrue(dialogShows("Start a new survey?"));
        click("New survey");
        assertNull(survey().values);
        assertTrue(shows("Set up your space"));
    }

    /**
     * After destroy and a new launch, the draft brings back 250 at point 1 and moves on to point
     * 2. Deleting all clears it, and leaving for Spot Meter writes no new draft.
     */
    @Test public void theDraftSurvivesARestartButNotDeleteAll() {
        openSurvey();
        start();
        capturePoint(250);
        controller.pause().stop().destroy();
        openSurvey();
        assertEquals(250, survey().values[0], 0.01);
        assertTrue(shows("Point 2 of 4"));
        click("Settings");
        click("Delete all saved readings");
        click("Delete all");
        click("Measure");
        assertTrue(shows("Set up your space"));
        click("Spot Meter");
        assertFalse(activity.prefs.contains("surveyDraft"));
    }

    /**
     * A draft with 5 points, not 4, 6 or 9, is written after launch but before the survey opens,
     * and it is ignored, leaving the setup card.
     */
    @Test public void aDraftWithAnotherGridSizeIsRefused() {
        launch();
        activity.prefs.edit().putString("surveyDraft", "{\"name\":\"Odd\",\"width\":2,\"length\":2,\"height\":1,"
                + "\"plane\":\"Floor\",\"points\":5,\"values\":[],\"cautions\":[]}").apply();
        click("×");
        click("Space Survey");
        assertNull(survey().values);
        assertTrue(shows("Start survey →"));
    }
}
