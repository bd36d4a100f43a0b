/*
 * Checks SurveyQuality's static rules directly as plain JUnit tests, with no Android runner: the
 * warning text a capture gets from its light spread, tilt and motion, and the min-over-mean
 * uniformity.
 */
package com.daldevel.lumameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The capture checks and the uniformity rule that the survey's results rest on. */
public class SurveyQualityTest {
    /**
     * Both trailing flags true mark tilt and motion as measured, so only the numbers decide the
     * warnings.
     */
    static String warnings(double min, double max, double mean, double tilt, double motion) {
        return SurveyQuality.warnings(min, max, mean, tilt, motion, true, true);
    }

    @Test public void aSteadyLevelStillCaptureHasNoWarnings() {
        assertEquals("", warnings(295, 305, 300, 10, 1.2));
    }

    /**
     * Read with the clean case, the tilt limit lies between 10 and 10.5 and the motion limit
     * between 1.2 and 1.3. Unmeasured checks give their own notes whatever the numbers.
     */
    @Test public void tiltAndMovementAreFlaggedPastTheirLimitsOnlyWhereMeasured() {
        assertTrue(warnings(300, 300, 300, 10.5, 0).startsWith("• Phone tilted."));
        assertTrue(warnings(300, 300, 300, 0, 1.3).startsWith("• Movement detected."));
        String unmeasured = SurveyQuality.warnings(300, 300, 300, 45, 5, false, false);
        assertEquals("• Orientation check unavailable on this device. Check the measurement plane manually.\n\n"
                + "• Movement check unavailable on this device. Keep the phone still.", unmeasured);
    }

    /**
     * The allowed spread is the larger of 5 lux and 20% of the mean: at mean 10 it is 5, so 8 to
     * 13 passes and 8 to 13.5 fails; at mean 100 it is 20, so 90 to 110 passes and 90 to 111
     * fails.
     */
    @Test public void changingLightAllowsFiveLuxOrTwentyPercentWhicheverIsLarger() {
        assertEquals("", warnings(8, 13, 10, 0, 0));
        assertTrue(warnings(8, 13.5, 10, 0, 0).contains("Light changed"));
        assertEquals("", warnings(90, 110, 100, 0, 0));
        assertTrue(warnings(90, 111, 100, 0, 0).contains("Light changed"));
    }

    @Test public void warningsAreJoinedByABlankLineAndTrimmed() {
        String all = warnings(0, 100, 50, 20, 2);
        assertEquals(3, all.split("\n\n").length);
        assertFalse(all.endsWith("\n"));
    }

    /**
     * 200 / 300 ≈ 0.667; with a zero mean the ratio 0 / 0 is NaN.
     */
    @Test public void uniformityIsMinimumOverMeanAndUndefinedWithoutLight() {
        assertEquals(0.667, SurveyQuality.uniformity(200, 300), 0.001);
        assertTrue(Double.isNaN(SurveyQuality.uniformity(0, 0)));
    }
}
