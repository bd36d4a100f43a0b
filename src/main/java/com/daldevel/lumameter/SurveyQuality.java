/*
 * Builds advisory text for a capture from its light spread, tilt and motion, returning an empty
 * string when no check fires, and computes a minimum-to-mean ratio; nothing is stored between
 * calls.
 */
package com.daldevel.lumameter;

final class SurveyQuality {
    static String warnings(double minimum, double maximum, double mean, double tilt,
                           double motion, boolean hasRotation, boolean hasAccelerometer) {
        StringBuilder message = new StringBuilder();
        if (hasRotation && tilt > 10.0d) {
            message.append("• Phone tilted. Place it face up and parallel to the horizontal measurement surface.\n\n");
        }
        if (hasAccelerometer && motion > 1.2d) {
            message.append("• Movement detected. Set the phone down and step away before retrying.\n\n");
        }
        // The allowed spread is the larger of 5 or 20% of mean; for example, mean 100 gives a
        // limit of 20, so min 70 and max 95 pass.
        if (maximum - minimum > Math.max(5.0d, 0.2d * mean)) {
            message.append("• Light changed during capture. Check for a hand, moving shadow, daylight or dimmer changes.\n\n");
        }
        if (!hasRotation) {
            message.append("• Orientation check unavailable on this device. Check the measurement plane manually.\n\n");
        }
        if (!hasAccelerometer) {
            message.append("• Movement check unavailable on this device. Keep the phone still.\n\n");
        }
        return message.toString().trim();
    }

    static double uniformity(double minimum, double mean) {
        // A zero or negative mean yields NaN instead of dividing.
        return mean > 0.0d ? minimum / mean : Double.NaN;
    }
}
