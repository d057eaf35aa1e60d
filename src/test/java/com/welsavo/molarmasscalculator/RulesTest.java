/*
 * Checks the calculator and the rules the UI rests on. Molar masses and element order come
 * straight from MolarMassCalculator, and rejection messages are rendered through
 * MainActivity.toHtml. Charge lines on result cards, significant figures in auto precision, and
 * when a suggestion stays hidden are checked through the launched activity and the base helpers.
 */
package com.welsavo.molarmasscalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules that the app rests on: parser, result cards, significant figures, suggestions. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends LaunchedActivityTest {

    MolarMassCalculator calculate(String formula) {
        // Idling after construction runs any work the calculator posts to the main looper before
        // its fields are read.
        MolarMassCalculator result = new MolarMassCalculator(activity, formula);
        idle();
        return result;
    }

    @Test
    public void parserReadsBracketsCoefficientsSpacesAndPrefixSymbols() {
        // With H2O at 18.0152, Ca at 40.08 and OH at 17.0073, 40.08 + 2 × 17.0073 = 74.0946.
        assertEquals(74.0946, calculate("Ca(OH)2").molarMass, 1e-9);
        // A bracket with no count is counted once: 40.08 + 17.0073 = 57.0873.
        assertEquals(57.0873, calculate("Ca(OH)").molarMass, 1e-9);
        // A leading coefficient does not change the mass, and neither do spaces or an empty
        // bracket pair.
        assertEquals(18.0152, calculate("2H2O").molarMass, 1e-9);
        assertEquals(18.0152, calculate(" H2 ()O").molarMass, 1e-9);

        List<Integer> numbers = new ArrayList<>();
        // Each one-letter symbol is followed by a longer symbol with the same start, so the parser
        // must tell the two apart. Results come back sorted by atomic number.
        for (ResultItem item : calculate("BBeIInSSiCCoClUUuo").results) {
            numbers.add(item.atomicNumber);
        }
        assertEquals(List.of(4, 5, 6, 14, 16, 17, 27, 49, 53, 92, 118), numbers);
    }

    @Test
    public void parserRefusesWhatIsNotAFormula() {
        // Covers lowercase input, an unknown symbol, nested double brackets, unbalanced brackets,
        // and digits alone.
        for (String formula : new String[] {"h2o", "Xq", "((OH))", "(OH", "OH)(", "123"}) {
            MolarMassCalculator result = calculate(formula);
            // The message holds markup, so it is rendered to plain text before the comparison.
            assertEquals(formula + " is not an element/compound", MainActivity.toHtml(result.message).toString());
            assertTrue(result.results.isEmpty());
        }
    }

    @Test
    public void cardsNameChargesAndHideUnknownOnes() {
        type(formula, "Fe2(SO4)3");
        // Cards are sorted as O (8), S (16) and then Fe (26), so iron is card 2. Oxygen counts 4 ×
        // 3 = 12.
        assertTrue(card(0).startsWith("Oxygen (O)\nAtomic Number: 8"));
        assertTrue(card(0).contains("Moles of Oxygen in Fe2(SO4)3: 12\n"));
        assertTrue(card(0).endsWith("Percentage of total molar mass: 48.0127%\nMost common charge: 2-"));
        assertTrue(card(2).startsWith("Iron (Fe)"));
        // An element with more than one charge gets the plural label.
        assertTrue(card(2).endsWith("Most common charges: 2+, 3+"));

        formula.getText().clear();
        type(formula, "NpO2");
        // The neptunium card shows no charge line, because card() skips lines that are not
        // visible.
        assertTrue(card(1).endsWith("Percentage of total molar mass: 88.1067%"));
        assertTrue(card(0).endsWith("Most common charge: 2-"));
    }

    @Test
    public void autoPrecisionCountsTypedFiguresUpToTheMolarMassOnes() {
        type(formula, "H2O");
        // Precision 0 is the auto mode under test.
        activity.savePrecision(0);
        click(R.id.convertbutton_cardview);
        EditText grams = activity.findViewById(R.id.convert_grams_edittext);
        EditText moles = activity.findViewById(R.id.convert_moles_edittext);
        focus(grams);

        grams.setText("36.0");
        // 36.0 has three significant figures, so the result shows 2.00. 0.0450 also has three, so
        // 0.0450 / 18.0152 ≈ 0.002498 shows as 0.00250.
        assertEquals("2.00", moles.getText().toString());
        grams.setText("0.0450");
        assertEquals("0.00250", moles.getText().toString());
        grams.setText("36.0400000");
        // Nine typed figures are capped at the six in 18.0152, which gives 2.00053.
        assertEquals("2.00053", moles.getText().toString());
        grams.setText("0");
        assertEquals("0", moles.getText().toString());
    }

    @Test
    public void noSuggestionForAnExactOrUnknownCompound() throws Exception {
        for (String typed : new String[] {"H2O2", "Xe"}) {
            // setText puts in the whole word at once. The sleep then gives the background
            // suggestion time to finish before the card is checked.
            formula.setText(typed);
            idle();
            Thread.sleep(200);
            idle();
            assertEquals(View.GONE, visibility(R.id.cardview2));
        }
    }
}
