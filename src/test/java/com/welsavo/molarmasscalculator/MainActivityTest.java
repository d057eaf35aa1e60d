package com.welsavo.molarmasscalculator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Types text at the cursor, one key at a time, as the keyboard does. */
    static void type(TextView view, String text) {
        for (char c : text.toCharArray()) {
            view.getEditableText().insert(view.getSelectionStart(), String.valueOf(c));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void launchShowsMolarMassOfTypedFormula() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        type((AutoCompleteTextView) activity.findViewById(R.id.editText), "H2O");

        assertEquals("Molar Mass: 18.0152g/mol",
                ((TextView) activity.findViewById(R.id.text)).getText().toString());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter().getItemCount());
    }
}
