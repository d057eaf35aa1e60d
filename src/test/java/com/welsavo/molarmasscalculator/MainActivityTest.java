/*
 * Runs the app end to end through a launched MainActivity: typing formulas, reading the molar mass
 * text and result cards, using autocomplete, suggestions, clipboard, converter, menu dialogs and
 * the clear button. Each test starts from the activity that the base class launches. Most steps go
 * through its type, click and idle helpers, so the main looper is drained before views are
 * checked. Work that finishes on other threads, such as adapter filtering and suggestions, is
 * awaited with waitFor instead.
 */
package com.welsavo.molarmasscalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Editable;
import android.text.style.SubscriptSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

/** One test per thing the app does, through MainActivity as Android launches it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends LaunchedActivityTest {

    /** The README's start command: launch, then H2O typed into the formula field. */
    @Test
    public void startShowsMenuChangelogOncePerVersionAndMolarMass() {
        assertNotNull(activity.getSupportActionBar());
        // idleFor advances the looper clock by 100 ms, which runs delayed tasks as well as due
        // ones, before the menu and the changelog dialog are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Menu menu = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        assertNotNull(menu.findItem(R.id.aboutDots));
        assertNotNull(menu.findItem(R.id.converterPrecision));
        assertEquals("Changelog", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // A second launch with the version already recorded must add no dialog to this count.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // A saved lastVersion of 11 makes the next launch show the changelog once more, so the app
        // does not treat 11 as the current version.
        activity.saveIntPref("lastVersion", 11);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        type(formula, "H2O");
        assertEquals("Molar Mass: 18.0152g/mol", text(R.id.text));
        // One card each for hydrogen and oxygen.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    @Test
    public void formulaGivesMolarMassAndCardsInAtomicNumberOrder() {
        type(formula, "LuCl3");

        // 174.967 + 3 × 35.453 = 174.967 + 106.359 = 281.326.
        assertEquals("Molar Mass: 281.326g/mol", text(R.id.text));
        // Chlorine comes first because 17 is less than 71. Its share is 106.359 / 281.326 ≈
        // 37.8063%.
        assertEquals("Chlorine (Cl)\nAtomic Number: 17\nAtomic Weight/Molar Mass: 35.453g/mol\n"
                + "Moles of Chlorine in LuCl3: 3\nMolar Mass of Cl in LuCl3: 106.359g/mol\n"
                + "Percentage of total molar mass: 37.8063%\nMost common charge: 1-", card(0));
        assertEquals("Lutetium (Lu)\nAtomic Number: 71\nAtomic Weight/Molar Mass: 174.967g/mol\n"
                + "Moles of Lutetium in LuCl3: 1\nMolar Mass of Lu in LuCl3: 174.967g/mol\n"
                + "Percentage of total molar mass: 62.1937%\nMost common charge: 3+", card(1));

        // Hydrogen is summed over two tokens, to just under 15 atoms' mass.
        formula.getText().clear();
        // Each CH2CH3 has 2 + 3 hydrogens, and the bracket count 3 makes 15.
        type(formula, "N(CH2CH3)3");
        assertTrue(card(0).contains("Moles of Hydrogen in N(CH2CH3)3: 15\n"));

        // A locale whose numbers use other digits and another decimal separator.
        Locale locale = Locale.getDefault();
        // The default is set before typing, so the formatting done on this input uses it.
        Locale.setDefault(new Locale("ar"));
        formula.getText().clear();
        type(formula, "H2O");
        // Restored before the assertion, so a failing check cannot leave the locale changed for
        // later tests.
        Locale.setDefault(locale);
        assertEquals("Molar Mass: \u0661\u0668\u066b\u0660\u0661\u0665\u0662g/mol", text(R.id.text));
    }

    @Test
    public void emptyAndUnparsedInputShowMessagesAndHideResults() {
        type(formula, "H2OXq");

        // The whole input is echoed back in the message, not just the unknown part.
        assertEquals("H2OXq is not an element/compound", text(R.id.text));
        assertEquals(View.GONE, visibility(R.id.rv));
        assertEquals(View.GONE, visibility(R.id.copy_image));
        assertEquals(View.GONE, visibility(R.id.convertbutton_cardview));
        assertEquals(View.GONE, visibility(R.id.convert_cardview));

        formula.getText().clear();
        // Clearing starts no typing helper, so the looper has to be run by hand.
        idle();
        assertEquals("Please type in an element/compound", text(R.id.text));
    }

    @Test
    public void typedDigitsBecomeSubscriptsAndTheCursorStays() {
        type(formula, "H2O");
        // Puts the cursor between H and 2, so C is inserted there.
        formula.setSelection(1);
        type(formula, "C");

        Editable shown = formula.getText();
        assertEquals("HC2O", shown.toString());
        SubscriptSpan[] subscripts = shown.getSpans(0, shown.length(), SubscriptSpan.class);
        assertEquals(1, subscripts.length);
        // Only the digit is a subscript. After the insertion it sits at index 2 in HC2O, and the
        // cursor stays just after the C.
        assertEquals(2, shown.getSpanStart(subscripts[0]));
        assertEquals(2, formula.getSelectionStart());
    }

    @Test
    public void autocompleteOffersCompoundsAndChoosingOneCalculates() throws Exception {
        type(formula, "N");
        // Counts the compound resources that start with N, which the filtered adapter must match.
        long expected = Arrays.stream(activity.getResources().getStringArray(R.array.compound))
                .filter(compound -> compound.startsWith("N")).count();
        assertTrue(formula.enoughToFilter());
        // Filtering finishes off the main thread, so a single idle may not be enough to see the
        // new count.
        waitFor(() -> formula.getAdapter().getCount() == expected);
        formula.performClick();
        assertTrue(formula.isPopupShowing());

        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        // The keyboard is shown first, so the check below proves that choosing a completion hides
        // it.
        keyboard.showSoftInput(formula, 0);
        int position = 0;
        // Looks NaCl up in the filtered list; if NaCl were missing, getItem would go past the end
        // and throw.
        while (!"NaCl".equals(formula.getAdapter().getItem(position))) {
            position++;
        }
        // Commits the choice as a keyboard suggestion would, by position in the adapter.
        formula.onCommitCompletion(new CompletionInfo(0, position, "NaCl"));
        idle();

        assertEquals("NaCl", formula.getText().toString());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertEquals("Molar Mass: 58.4428g/mol", text(R.id.text));
    }

    @Test
    public void didYouMeanSuggestsOtherDigitsAndCanBeTakenOrClosed() throws Exception {
        type(formula, "H3O");
        // H3O is not offered as typed; the suggestion card appears once the background lookup
        // finishes.
        waitFor(() -> visibility(R.id.cardview2) == View.VISIBLE);
        assertEquals("Did you mean H2O?", text(R.id.didyoumean));

        click(R.id.didyoumean);
        assertEquals("H2O", formula.getText().toString());
        assertEquals("Molar Mass: 18.0152g/mol", text(R.id.text));

        // Another digit brings the suggestion card back.
        type(formula, "3");
        waitFor(() -> visibility(R.id.cardview2) == View.VISIBLE);
        ViewGroup card = activity.findViewById(R.id.cardview2);
        ((ViewGroup) card.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(View.GONE, visibility(R.id.cardview2));
    }

    @Test
    public void copyIconPutsMolarMassOnClipboard() {
        type(formula, "H2O");
        click(R.id.copy_image);

        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The clipboard gets the bare number, while the toast adds the units.
        assertEquals("18.0152", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied Molar Mass(18.0152g/mol)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void converterTurnsGramsIntoMolesAndBack() {
        type(formula, "H2O");
        click(R.id.convertbutton_cardview);
        assertEquals(View.VISIBLE, visibility(R.id.convert_cardview));
        assertEquals("Grams H2O", text(R.id.convert_grams_textview));

        EditText grams = activity.findViewById(R.id.convert_grams_edittext);
        EditText moles = activity.findViewById(R.id.convert_moles_edittext);
        focus(grams);
        // 36.04 / 18.0152 ≈ 2.00053, which is shown as 2.001 under the default precision.
        type(grams, "36.04");
        assertEquals("2.001", moles.getText().toString());

        // Focus decides which field drives the other, so moles must be focused before it is
        // edited.
        focus(moles);
        moles.setText("1");
        assertEquals("18.02", grams.getText().toString());
        // A lone decimal point is not a number, so the other field is emptied instead of showing
        // an error.
        moles.setText(".");
        assertEquals("", grams.getText().toString());

        // The same button toggles the converter card closed.
        click(R.id.convertbutton_cardview);
        assertEquals(View.GONE, visibility(R.id.convert_cardview));
    }

    AlertDialog openPrecisionDialog() {
        shadowOf(activity).clickMenuItem(R.id.converterPrecision);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Converter Precision", shadowOf(dialog).getTitle());
        return dialog;
    }

    @Test
    public void savedPrecisionAppliesAtOnceAndCancelKeepsIt() {
        type(formula, "H2O");
        AlertDialog dialog = openPrecisionDialog();
        // Position 4 is checked before anything is saved. Choosing 2 and pressing OK saves it at
        // once.
        assertEquals(4, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog.getListView()).performItemClick(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        click(R.id.convertbutton_cardview);
        EditText grams = activity.findViewById(R.id.convert_grams_edittext);
        focus(grams);
        type(grams, "36.04");
        // The same 2.00053 now shows as 2.0.
        assertEquals("2.0", ((EditText) activity.findViewById(R.id.convert_moles_edittext)).getText().toString());

        dialog = openPrecisionDialog();
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        // A choice made and then cancelled must leave the saved position 2 in place.
        shadowOf(dialog.getListView()).performItemClick(7);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, openPrecisionDialog().getListView().getCheckedItemPosition());
    }

    /** Opens About from the menu and taps Rate; returns what the app started. */
    Intent rate() {
        shadowOf(activity).clickMenuItem(R.id.aboutDots);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About", shadowOf(about).getTitle());
        // In the About dialog, the negative button is Rate.
        about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aboutRateOpensStoreOrWebPage() {
        // With no activity checks, Robolectric records the store intent whether or not anything
        // handles it.
        assertEquals("market://details?id=com.welsavo.molarmasscalculator", rate().getDataString());

        // Where no store app handles the market link, a browser gets the web page.
        String web = "https://play.google.com/store/apps/details?id=com.welsavo.molarmasscalculator";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // checkActivities makes startActivity fail for intents with no registered handler, so only
        // the web intent registered above can start.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(web, rate().getDataString());
    }

    @Test
    public void tapReleasedOnClearButtonEmptiesField() {
        type(formula, "H2O");
        click(R.id.convertbutton_cardview);
        CustomEditText grams = activity.findViewById(R.id.convert_grams_edittext);
        grams.setText("5");
        // Moved right in its parent, as a margin or a view beside it would.
        grams.offsetLeftAndRight(40);
        float y = grams.getHeight() / 2f;

        // A release near the left edge keeps the text; only the release inside the right padding
        // clears it.
        grams.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
        assertEquals("5", grams.getText().toString());
        grams.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                grams.getWidth() - grams.getPaddingRight() - 1, y, 0));
        assertEquals("", grams.getText().toString());
    }

    @Test
    public void enterEndsEditing() {
        assertTrue(formula.hasFocus());
        // A single Enter key down is enough to take focus away from the formula field.
        formula.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertFalse(formula.hasFocus());
    }
}
