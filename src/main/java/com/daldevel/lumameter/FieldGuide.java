/*
 * Holds fixed English prose for a light-measurement guide, a table of reference links, an about
 * page and a privacy statement, all as static constants with no behaviour. PREP is written once
 * and then reused as the body of the first guide section, so both places carry the same wording.
 * Every text block follows one plain-text layout: a heading line, a single newline, then body
 * paragraphs separated by blank lines. Guide rows and source rows are two-element string arrays;
 * each source row pairs a readable label with a link string.
 */
package com.daldevel.lumameter;

/**
 * The class is final and package-private, and every member is a static constant, so it holds no
 * per-instance state and nothing in it changes between calls. The grid section's formulas work as
 * plain arithmetic: for points of 300, 400 and 500, the average is 400 and U0 = 300 / 400 = 0.75.
 * That is the same minimum-over-mean ratio that SurveyQuality.uniformity returns. The unit
 * section's factor turns 50 fc into about 538 lux.
 */
final class FieldGuide {
    /**
     * The text has three numbered steps. Each is a title line ending in one newline and a body
     * ending in a blank line. A closing caution follows with no trailing newline. SECTIONS uses
     * this constant as the body of its first row, so edits here also change that section. Because
     * it is a static final String built only from literals, it is a constant expression.
     */
    final static String PREP =
            "1  Choose your measurement plane\n" +
            "Desk / task: put the sensor at the actual working surface. Floor / walkway: measure at floor level. For vertical tasks, align the sensor with that surface.\n\n" +
            "2  Set the lighting conditions\n" +
            "For a normal room check, leave the lights used for that task ON. To compare one lamp, switch unrelated lights OFF and control daylight. For daylight-only readings, switch electric lights OFF.\n\n" +
            "3  Keep the sensor clear\n" +
        "Avoid shadows from your hand, body or case. Let the lights and readings stabilize. Keep the same position and orientation for comparisons.\n\n" +
            "Phone readings are estimates. Use a calibrated light meter for formal verification.";

    /** {section title, section body} */
    final static String[][] SECTIONS = {
        {"Before you measure", PREP},
        {"US · IES guidance",
            "The Illuminating Engineering Society (IES) publishes lighting recommendations and measurement methods for particular applications. It is a US-based professional standards body, not a single worldwide illuminance rule.\n\n" +
            "Select the IES document appropriate to the task and facility; do not assume that one lux or foot-candle target applies to every office, home or person. Use the specified measurement plane, points, lighting conditions and equipment. Record those conditions with your results.\n\n" +
            "The app's everyday target ranges are not IES compliance limits or copied IES tables."},
        {"Europe · EN 12464-1:2021",
            "EN 12464-1 addresses indoor workplace lighting. Its criteria cover the visual task and surrounding areas, including the amount and quality of light. It considers more than a single meter reading.\n\n" +
            "Define the task area and measurement plane first. Use the project's calculation / verification grid for comparable checks. Assess the maintained average illuminance and the required uniformity for the relevant task. Check the applicable edition and local requirements for the project.\n\n" +
            "A phone lux reading does not measure glare rating, colour rendering or every criterion of the standard. These home-use presets are not EN pass/fail thresholds."},
        {"International · ISO/CIE",
            "ISO/CIE 8995-1:2025 is an international standard for indoor workplace lighting. ISO/CIE, European EN documents and US IES publications are distinct references. Their requirements should not be treated as interchangeable.\n\n" +
            "Use the exact document and edition specified for your project. This guide is an introduction, not a substitute for the standard or a professional lighting survey."},
        {"Floor, desk or vertical surface?",
            "Measure where the visual task takes place, not at an arbitrary phone height.\n\n" +
            "Desk / workbench: place the sensor at the real task surface and keep it parallel to that plane. Record its height above the floor.\n\n" +
            "Floor / circulation: measure at floor level where the assessment calls for it.\n\n" +
            "Vertical tasks / displays: orient the sensor to the specified vertical plane. A face-up desk reading is not a vertical reading.\n\n" +
            "When a survey defines a nominal working-plane height, follow that definition and document it. Do not apply one height to all tasks."},
        {"Which lights should be on?",
            "Normal use: keep the lighting normally used for the task on. Record daylight, blinds and dimmer settings.\n\n" +
            "Electric-light-only check: control or exclude daylight, such as by measuring after dark, while keeping the installed lighting under assessment on.\n\n" +
            "Daylight-only check: turn electric lighting off. Daylight varies with time and weather; record both.\n\n" +
            "Single-lamp comparison: turn unrelated lights off or hold their contribution constant, keep daylight stable, and use identical positions. Label this as a comparison rather than a whole-room assessment.\n\n" +
            "Let the light source reach stable output. Avoid moving people, shadows and reflections during each reading."},
        {"Measure a grid, not one spot",
            "Mark consistent points across the area being assessed. Use the grid specified by the project / relevant standard for formal checks. A casual collection of points is not automatically a standards-compliant grid.\n\n" +
            "Take a stable reading at each point using the same measurement plane and lighting conditions. Record position, height, time, source and dimming settings.\n\n" +
            "Spatial average = sum of point illuminances / number of equally weighted points. Uniformity U0 = minimum point illuminance / spatial average, where that metric is specified.\n\n" +
            "The app's Min / Avg / Max are samples over time at the phone, not a spatial grid average or U0. Saving one position repeatedly does not establish room uniformity."},
        {"Lux, FC and phone limitations",
            "1 foot-candle (fc) = approximately 10.76391 lux (lx). Both express illuminance; changing units does not change the light.\n\n" +
            "Phone ambient-light sensors are designed primarily for screen brightness. Their spectral response, angular response, resolution and range vary. Keep the sensor unobstructed and avoid your own shadow. The screen itself may affect nearby reflective surfaces; dim it if practical.\n\n" +
            "A multiplier can align one reading with a reference meter, but cannot correct all spectral or angle errors. Use a calibrated, suitable illuminance meter for standards verification. This app does not certify compliance."}
    };

    /** {label, url} */
    final static String[][] SOURCES = {
        {"IES · Measuring and Reporting Illuminance in the Field",
            "https://elearning.ies.org/products/measuring-and-reporting-illuminance-in-the-field"},
        {"BSI · EN 12464-1:2021 overview",
            "https://knowledge.bsigroup.com/products/light-and-lighting-lighting-of-work-places-indoor-work-places-2"},
        {"licht.de · Task areas and measurement grids",
            "https://www.licht.de/de/lichtplanung/normen-und-vorschriften/hinweise-zu-din-en-12464-1/bereiche-sicher-unterscheiden"},
        {"ISO · 2025 publication list (ISO/CIE 8995-1)",
            "https://www.iso.org/files/live/sites/isoorg/files/news/magazine/ISOupdate/EN/2025/ISOupdate%20February%202025.pdf"},
        {"USGBC · Daylight measurement guidance",
            "https://www.usgbc.org/node/2756183"}
    };

    /**
     * Paragraphs are split by blank lines and short stacked lines by single newlines. The version
     * and website lines are literal text, so they stay exactly as written until this string is
     * edited. The closing disclaimer says that readings are estimates from the device's
     * ambient-light sensor.
     */
    final static String ABOUT =
        "BRIGHTFIELD LABS is an independent developer based in South Korea, building practical Android tools for people around the world.\n\n" +
        "Every Tool. Free for Everyone.\n" +
        "No Ads. No Accounts. No Paywalls.\n\n" +
        "All features remain free, with or without optional support.\n\n" +
        "Official website: https://brightfieldlabs.example\n" +
        "Opening the website uses your external browser and requires an internet connection.\n\n" +
        "Luma Light Meter helps you explore light levels, compare spaces and keep a local measurement journal. Designed with a clear interface, offline operation and no account requirement.\n\n" +
        "Version 1.0.1\n" +
        "Made by BRIGHTFIELD LABS\n\n" +
        "Measurements are estimates from your device's ambient-light sensor. This app is not affiliated with or endorsed by IES, CIE, ISO or CEN.";

    /**
     * Sections use the same heading-then-body layout, with each heading on its own line and blank
     * lines between sections. The statement makes concrete claims about the sensors read, local
     * storage, requested permissions, disabled automatic backup and user-chosen CSV export.
     * Changing any of those behaviours elsewhere in the app means revising this text to match. Its
     * version and effective-date lines are also fixed literals.
     */
    final static String PRIVACY =
        "Effective: October 26, 2026\n" +
        "Luma Light Meter by BRIGHTFIELD LABS\n\n" +
        "Data on your device\n" +
        "The app reads the ambient-light sensor to display illuminance and motion / gravity sensors to provide advisory capture checks. Sensor events are processed locally. Saved readings, space survey dimensions and point values, survey drafts, timestamps, space labels, notes and preferences remain in the app's local storage. Unsaved session samples are held in memory.\n\n" +
        "No collection by BRIGHTFIELD LABS\n" +
        "This version has no account, advertising, analytics, tracking SDKs or app-operated servers. BRIGHTFIELD LABS does not receive, sell or share your readings or notes. The app requests no internet, camera or location permission.\n\n" +
        "Your choices\n" +
        "You can edit notes, delete individual records or delete all saved readings in Settings. Clearing Android app storage or uninstalling removes local app data. Automatic Android app backup is disabled.\n\n" +
        "Exports and external links\n" +
        "CSV export occurs only when you choose it. Files are saved to the location you select, which may be a cloud document provider. Exported copies are not removed by deleting app records. You control those copies and any sharing.\n\n" +
        "Opening a source link launches an external browser, requires connectivity and is governed by that site's privacy practices. The in-app guide remains available offline.\n\n" +
        "Retention and changes\n" +
        "Local saved records remain until you delete them or remove the app's data. This statement describes version 1.0.0. If future releases introduce online features or data collection, the policy must be updated before those features are used.";
}
