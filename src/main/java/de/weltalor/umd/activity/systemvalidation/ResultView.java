package de.weltalor.umd.activity.systemvalidation;

import android.widget.TextView;

/**
 * The view of the system state screen that shows the result of the running test; null while no
 * screen shows one.
 */
final class ResultView {
    private static TextView textView;

    private ResultView() {
    }

    static TextView getTextView() {
        return textView;
    }
}
