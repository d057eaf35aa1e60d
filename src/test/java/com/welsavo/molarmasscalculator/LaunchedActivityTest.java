/*
 * Gives each Robolectric test class a MainActivity that is freshly launched before every test,
 * with the formula field focused, plus helpers that drive views the way a device would. Each
 * helper that changes the UI then runs the paused main looper through idle, so posted work such as
 * recalculation is done before a test reads the views. The card helper binds every position into
 * one shared holder, so reading cards in turn also exercises rebinding over lines left from an
 * earlier card.
 */
package com.welsavo.molarmasscalculator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Launches MainActivity as Android does and types into its views, as a user would. */
public abstract class LaunchedActivityTest {

    MainActivity activity;
    AutoCompleteTextView formula;

    @Before
    public void launch() {
        // setup drives the activity through its lifecycle to resumed and visible, so its views,
        // toolbar and menu exist before any test starts.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        formula = activity.findViewById(R.id.editText);
        // Typed keys and the Enter key go to the focused view, and enterEndsEditing relies on this
        // focus.
        formula.requestFocus();
    }

    static void idle() {
        // Robolectric's paused looper runs posted tasks only when told to; this runs all tasks
        // that are due now, but not delayed ones.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work handed to other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms, about five seconds, and then the assertion below
        // fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Types text at the cursor, one key at a time, as the keyboard does. */
    static void type(TextView view, String text) {
        for (char c : text.toCharArray()) {
            // Inserting at the selection start lets a test type mid-text after moving the cursor,
            // and idling after each key runs any posted work once per keystroke.
            view.getEditableText().insert(view.getSelectionStart(), String.valueOf(c));
            idle();
        }
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Focuses a field; Robolectric's activity reports the focus only when told. */
    void focus(View field) {
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    ResultAdapter.ResultViewHolder holder;

    /** The visible lines of result card i, bound to one holder that is reused, as a recycled one. */
    String card(int i) {
        RecyclerView rv = activity.findViewById(R.id.rv);
        ResultAdapter adapter = (ResultAdapter) rv.getAdapter();
        if (holder == null) {
            // Created once per test, then rebound for every position.
            holder = adapter.onCreateViewHolder(rv, 0);
        }
        adapter.onBindViewHolder(holder, i);
        // Relies on the item layout having one group as its first child that holds the lines.
        ViewGroup lines = (ViewGroup) ((ViewGroup) holder.itemView).getChildAt(0);
        StringBuilder shown = new StringBuilder();
        for (int line = 0; line < lines.getChildCount(); line++) {
            if (lines.getChildAt(line).getVisibility() == View.VISIBLE) {
                shown.append(((TextView) lines.getChildAt(line)).getText()).append('\n');
            }
        }
        // Drops the last newline; if no line is visible, the length is 0 and substring(0, -1)
        // throws.
        return shown.substring(0, shown.length() - 1);
    }
}
