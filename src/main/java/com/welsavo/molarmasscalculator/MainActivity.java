/*
 * Runs a molar mass calculator screen. Each edit of the formula field redraws its digits as
 * subscripts and calls recalculate, which builds a MolarMassCalculator from the tag-free text.
 * showResult takes a finished calculator and displays its message and its per-element results,
 * then stores the calculator in result and its mass in molarMass. The copy action and the
 * grams/moles converter read those values, and the converter rounds to a significant-figure
 * precision stored in shared preferences. A background thread then looks through the compound list
 * for a formula with the same letters and offers it as a "Did you mean" suggestion.
 */
package com.welsavo.molarmasscalculator;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MainActivity extends AppCompatActivity {

    /**
     * Assigned only in showResult. Convert and updateConverted read its formula and molarMass, so
     * they depend on a result having been shown.
     */
    MolarMassCalculator result;
    TextView resultText;
    LinearLayoutManager layoutManager;
    RecyclerView resultsList;
    ArrayList<ResultItem> matches = new ArrayList<>();
    ImageView copyImage;
    CardView suggestionCard;
    /**
     * Written by the suggestion thread in showResult, with its digits already wrapped in subscript
     * tags. setText writes it into the formula field.
     */
    String suggestion = "";
    AutoCompleteTextView formulaInput;
    String[] compounds;
    ResultAdapter resultsAdapter;
    TextView gramsLabel;
    TextView molesLabel;
    EditText gramsInput;
    EditText molesInput;
    CardView convertButtonCard;
    CardView convertCard;
    double molarMass = 0;
    /**
     * Plain text of the formula field after the previous edit, used to tell when an edit made the
     * text shorter.
     */
    String lastText = "";
    /**
     * Each digit is wrapped in this tag and subCloseTag for display. Both tags are stripped again
     * before the formula is parsed.
     */
    String subOpenTag = "<sub><small>";
    String subCloseTag = "</small></sub>";
    int cursorPosition = 0;

    /**
     * Uses the flag-taking Html.fromHtml on API 24 and later, and the older single-argument form
     * below that.
     */
    public static Spanned toHtml(String string){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(string);
    }

    /**
     * Reacts only while the grams field has focus. Text that updateConverted(false) writes into
     * this field therefore does not start a conversion back the other way.
     */
    private TextWatcher gramsWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            if (getCurrentFocus() == gramsInput) {
                updateConverted(true);
            }
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        public void onTextChanged(CharSequence s, int start, int before, int count){}
    };
    private TextWatcher molesWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            if (getCurrentFocus() == molesInput) {
                updateConverted(false);
            }
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        public void onTextChanged(CharSequence s, int start, int before, int count){}
    };
    /**
     * -1 means not yet read from preferences. 0 stands for Auto, and 1 to 8 are fixed numbers of
     * significant figures.
     */
    int cachedPrecision = -1;
    String prefsName = "pref";

    /**
     * Toggles the converter card. Opening it clears both fields and labels them with the
     * subscripted formula of the current result. For example, "H2O" becomes
     * "H<sub><small>2</small></sub>O".
     */
    public void Convert(View v) {
        if (convertCard.getVisibility() != View.VISIBLE) {
            gramsInput.setText("");
            molesInput.setText("");

            String formula = result.formula;
            for (int a = 0; a < 10; a++)
            {
                formula = formula.replaceAll("" + a, subOpenTag + a + subCloseTag);
            }
            gramsLabel.setText(toHtml("Grams " + formula));
            molesLabel.setText(toHtml("Moles " + formula));
            convertCard.setVisibility(View.VISIBLE);
            gramsInput.addTextChangedListener(gramsWatcher);
            molesInput.addTextChangedListener(molesWatcher);
        }
        else {
            convertCard.setVisibility(View.GONE);
        }
    }

    private TextWatcher formulaWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reformatting runs only when the text did not get shorter, so deleting characters
            // leaves the existing spans alone.
            if (formulaInput.getText().length() >= lastText.length()) {
                cursorPosition = formulaInput.getSelectionStart();
                // Detached so that the setText below does not call this watcher again recursively.
                formulaInput.removeTextChangedListener(formulaWatcher);
                String newText = formulaInput.getText().toString().replace(subOpenTag, "").replace(subCloseTag, "");
                for (int a = 0; a < 10; a++)
                {
                    newText = newText.replaceAll("" + a, subOpenTag + a + subCloseTag);
                }
                formulaInput.setText(toHtml(newText));

                // The rebuilt text can be shorter than the saved cursor position, so the cursor is
                // clamped to the end of the text.
                if (cursorPosition > formulaInput.length())
                {
                    formulaInput.setSelection(formulaInput.length());
                }
                else {
                    formulaInput.setSelection(cursorPosition);
                }

                formulaInput.addTextChangedListener(formulaWatcher);
            }
            lastText = formulaInput.getText().toString();

            // Runs after every change, including deletions that skipped reformatting.
            recalculate();
        }
    };

    /**
     * The copy icon is shown only after a result with at least one element, so nothing is copied
     * before then. The clipboard gets the unrounded Double.toString of the mass.
     */
    public void CopyMolarMass(View v)
    {
        if (copyImage.getVisibility() != View.GONE)
        {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Molar Mass", Double.toString(molarMass));
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), "Copied Molar Mass(" + molarMass + "g/mol)", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(getApplicationContext(), "There was an issue copying the molar mass.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * In Auto mode (precision 0), this strips leading zeros and dots and counts the remaining
     * characters other than dots. For example, "0.0450" gives "450", which is 3, and "12.50" gives
     * 4. Trailing zeros count. A string that is empty or all zeros gives 0. In any other mode the
     * setting itself is returned.
     */
    public int countSigFigs(String number)
    {
        int precision = getPrecision();
        if (precision == 0)
        {
            while (number.startsWith("0") || number.startsWith("."))
            {
                number = number.substring(1);
            }

            String withoutDot = number.replaceAll("[.]", "");
            return withoutDot.length();
        }
        else
        {
            return precision;
        }
    }

    /**
     * apply() writes the value asynchronously, but later reads through the same SharedPreferences
     * see it at once.
     */
    void saveIntPref(String key, int value)
    {
        SharedPreferences sharedPreferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    int getIntPref(String key, int defaultValue)
    {
        SharedPreferences sharedPreferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defaultValue);
    }

    /**
     * Updates the cache as well, so getPrecision never has to read preferences again.
     */
    void savePrecision(int precision)
    {
        saveIntPref("precision", precision);
        cachedPrecision = precision;
    }

    int getPrecision()
    {
       // Read once and defaulted to 4 when nothing is stored; savePrecision keeps it current.
       if (cachedPrecision < 0)
       {
           cachedPrecision = getIntPref("precision", 4);
       }
       return cachedPrecision;
    }

    public void close(View v)
    {
        suggestionCard.setVisibility(View.GONE);
    }

    /**
     * Putting the tagged suggestion into the field fires formulaWatcher, which recalculates. The
     * cursor then moves to the end and the keyboard is hidden.
     */
    public void setText(View v)
    {
        formulaInput.setText(toHtml(suggestion));
        formulaInput.dismissDropDown();
        formulaInput.setSelection(formulaInput.getText().length());
        if (formulaView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(formulaView.getWindowToken(), 0);
            }
        }
    }

    /**
     * The Rate button first tries the store app's URI scheme. If no activity can handle it, it
     * opens the store's web page instead.
     */
    public void showAboutDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("About");
        builder.setMessage("Molar Mass Calculator is designed and developed by Sample Studio. Please support me by rating.");
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick (DialogInterface dialog, int which)
            {
                //No need to do anything
            }
        });
        builder.setNegativeButton("Rate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.welsavo.molarmasscalculator")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.welsavo.molarmasscalculator")));
                }
            }
        });
        builder.create().show();
    }

    /**
     * The calculation is posted to the main looper rather than run inline, so it runs after the
     * current watcher callback has returned.
     */
    public synchronized void recalculate()
    {
        final MainActivity activity = this;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                new MolarMassCalculator(activity, formulaInput.getText().toString().replace(subOpenTag, "").replace(subCloseTag, ""));
            }
        });
    }

    /**
     * This method updates the gramsInput and molesInput to reflect the other text box
     */
    public void updateConverted(boolean fromGrams) {
        EditText source = fromGrams ? gramsInput : molesInput;

        String sourceString = source.getText().toString().trim();
        // A trailing "E" left over from typing an exponent is dropped, so "2E" is read as 2 and
        // the destination is not cleared.
        if (sourceString.endsWith("E")) {
            sourceString = sourceString.replaceAll("E", "");
        }
        double sourceValue = 0;
        boolean validSourceInput = false;
        // Input that cannot be parsed, such as "", "." or "-", leaves validSourceInput false, and
        // the destination field is emptied.
        try {
            sourceValue = Double.parseDouble(sourceString);
            validSourceInput = true;
        }
        catch (Exception e)
        {

        }
        EditText destination = fromGrams ? molesInput : gramsInput;
        double destinationValue;

        // Checks if value is acceptable
        if (validSourceInput)
        {
            if (fromGrams == true)
            {
                // Moles are grams divided by molar mass. For example, 36.03 g of water with a
                // molar mass of 18.015 gives 2.0. In Auto mode "36.03" has 4 figures, so the
                // result is formatted as "2.000".
                destinationValue = sourceValue / result.molarMass;
                destination.setText(formatValue(destinationValue, countSigFigs(source.getText().toString())));
            }
            else
            {
                destinationValue = sourceValue * result.molarMass;
                destination.setText(formatValue(destinationValue, countSigFigs(source.getText().toString())));
            }
        }
        else
        {
            // Clear the destination input box because the source input is not valid
            destination.setText("");
        }
    }

    /**
     * This method rounds the value to the given number of significant figures and formats it as a string.
     */
    public String formatValue(double value, int sigfigs)
    {
        // Zero returns early because log10(0) is negative infinity.
        if (value == 0) return "0";
        // The result is never more precise than the molar mass
        while (sigfigs > countSigFigs(Double.toString(result.molarMass))) {
            sigfigs--;
        }

        // factor is the number of decimal places that leaves sigfigs digits. For example, 0.012345
        // at 3 figures: ceil(log10) is -1, factor is 4, scaling gives 123.45, rounding gives 123,
        // and dividing back gives 0.0123.
        int factor = sigfigs - (int)Math.ceil(Math.log10(value < 0 ? -value : value));
        double power = Math.pow(10, factor);

        value *= power;
        value = Math.round(value);
        value /= power;

        return formatNumber(value, sigfigs);
    }

    public char getDecimalSeparator()
    {
        // Returns the separator for the default locale, or '.' when the locale's formatter is not
        // a DecimalFormat.
        NumberFormat nf = NumberFormat.getInstance();
        if (nf instanceof DecimalFormat)
        {
            DecimalFormatSymbols symbols = ((DecimalFormat)nf).getDecimalFormatSymbols();
            return symbols.getDecimalSeparator();

        }
        return '.';
    }

    public String formatNumber(double value, int significantFigures)
    {
        // Text in scientific notation is returned unpadded.
        String result = Double.toString(value);
        if (result.contains("E") == false)
        {
            if (result.endsWith(".0"))
            {
                result = result.substring(0, result.length() - 2);
                // Double.toString adds ".0", which the count below takes as a figure. So 2.0 at 3
                // figures becomes "2", then "2.00".
                significantFigures++;
            }
            // The value's own figures, counted as Auto mode counts them: in a fixed-precision mode
            // countSigFigs would return the setting.
            int sigFigDifference = significantFigures - Double.toString(value).replaceAll("^[0.]+", "").replace(".", "").length();
            // A separator is added only when the text has none, before zeros are appended. For
            // example, 0.5 at 3 figures has one figure of its own and becomes "0.500".
            if (sigFigDifference > 0)
            {
                if (result.contains(".") == false && result.contains(",") == false)
                {
                    result += getDecimalSeparator();
                }
            }
            for (int a = 0;a < sigFigDifference;a++)
            {
                result += "0";
            }
        }
        // Covers 0 and -0.0, which would otherwise come out as "0" padded or as "-0".
        if (value == 0) result = "0";
        return result;
    }

    public void showResult(MolarMassCalculator result)
    {
        // The calculator's message is HTML and is rendered through toHtml.
        resultText.setText(toHtml(result.message));
        molarMass = result.molarMass;
        this.result = result;
        matches = result.results;
        suggestionCard = findViewById(R.id.cardview2);
        // The suggestion card, copy icon and converter are hidden first, and shown again below
        // only when the formula produced elements.
        suggestionCard.setVisibility(View.GONE);
        copyImage.setVisibility(View.GONE);
        convertButtonCard.setVisibility(View.GONE);
        convertCard.setVisibility(View.GONE);
        if (matches.size() > 0) {
            copyImage.setVisibility(View.VISIBLE);
            // Rows are listed in ascending atomic number.
            Collections.sort(matches, new Comparator<ResultItem>() {
                @Override
                public int compare(ResultItem o1, ResultItem o2) {
                    return o1.atomicNumber - o2.atomicNumber;
                }
            });
            convertButtonCard.setVisibility(View.VISIBLE);
            suggestionCard = findViewById(R.id.cardview2);
            suggestionCard.setVisibility(View.GONE);
            resultsList.setVisibility(View.VISIBLE);
            resultsAdapter = new ResultAdapter(matches);
            resultsList.setAdapter(resultsAdapter);
            final MainActivity current = this;
            // The suggestion search runs off the UI thread so that scanning the compound list does
            // not block typing.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String searchText = formulaInput.getText().toString();
                    boolean matchFound = false;
                    // If the input already matches a compound exactly, no suggestion is made.
                    for (int a = compounds.length - 1;a > -1;a--)
                    {
                        if (searchText.equals(compounds[a]))
                        {
                            matchFound = true;
                            break;
                        }
                    }
                    if (matchFound == false) {
                        // Only the letters are compared. Digits and spaces are removed from the
                        // input and digits from each compound.
                        String text = searchText
                                .replaceAll("[0-9]", "")
                                .replaceAll(subOpenTag, "")
                                .replaceAll("sub2", "")
                                .replaceAll(" ", "");
                        // A one-element array lets the UI-thread runnables set a flag that this
                        // thread reads.
                        final boolean[] cancel = {false};
                        for (int a = compounds.length - 1;a > -1;a--)
                        {
                            // Stop searching once the input has changed
                            if (a % 100 == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!searchText.equals(formulaInput.getText().toString()))
                                        {
                                            cancel[0] = true;
                                        }
                                    }
                                });
                            }
                            if (cancel[0])
                            {
                                return;
                            }
                            // For example, the input "HO2" and the compound "H2O" both reduce to
                            // "HO", so "H2O" is offered.
                            if (text.equals(compounds[a].replaceAll("[0-9]", "")))
                            {
                                String suggestion = compounds[a];
                                // The first compound whose letters match ends the search. If that
                                // compound is the input itself, no suggestion is shown.
                                if (!searchText.equals(suggestion))
                                {
                                    for (int b = 0; b < 10; b++)
                                    {
                                        suggestion = suggestion.replaceAll(String.valueOf(b), subOpenTag + b + subCloseTag);
                                    }
                                    final String finalSuggestion = suggestion;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            suggestionCard.setVisibility(View.VISIBLE);
                                            TextView suggestionText = findViewById(R.id.didyoumean);
                                            suggestionText.setText(toHtml("Did you mean " + finalSuggestion + "?"));
                                        }
                                    });
                                    current.suggestion = suggestion;
                                    break;
                                }
                                break;
                            }
                        }
                    }
                }
            }).start();
        }
        else {
            resultsList.setVisibility(View.GONE);
        }
    }

    /**
     * Refers to the same view as formulaInput and supplies the window token used to hide the
     * keyboard.
     */
    View formulaView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        resultText = findViewById(R.id.text);
        gramsLabel = findViewById(R.id.convert_grams_textview);
        molesLabel = findViewById(R.id.convert_moles_textview);
        gramsInput = findViewById(R.id.convert_grams_edittext);
        molesInput = findViewById(R.id.convert_moles_edittext);
        convertButtonCard = findViewById(R.id.convertbutton_cardview);
        convertCard = findViewById(R.id.convert_cardview);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        resultsList = findViewById(R.id.rv);
        resultsList.setLayoutManager(layoutManager);
        copyImage = findViewById(R.id.copy_image);
        copyImage.setVisibility(View.GONE);

        compounds = this.getResources().getStringArray(R.array.compound);
        formulaInput = findViewById(R.id.editText);

        formulaInput.addTextChangedListener(formulaWatcher);
        formulaInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key press arrives as IME_NULL with ACTION_DOWN. It clears focus
                // and consumes the event.
                if (actionId == EditorInfo.IME_NULL  && event.getAction() == KeyEvent.ACTION_DOWN) {
                    formulaInput.clearFocus();
                    return true;
                }
                return false;
            }
        });
        ArrayAdapter<String> adapter =  new ArrayAdapter<>(this, R.layout.dropdown, compounds);
        // The compound dropdown appears after one typed character, and a click on the field shows
        // it even when the field is empty.
        formulaInput.setThreshold(1);
        formulaInput.setAdapter(adapter);

        formulaInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formulaInput.showDropDown();
            }
        });
        formulaView = formulaInput;

        // Choosing a compound from the dropdown hides the keyboard.
        formulaInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (formulaView != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(formulaView.getWindowToken(), 0);
                }
            }
        });

        int currentVersion = 12;
        // The stored version defaults to 0, so the changelog appears on first install and then
        // once after each change to currentVersion.
        if (getIntPref("lastVersion", 0) != currentVersion)
        {
            saveIntPref("lastVersion", currentVersion);
            String changelog = "Version 1.4.1\n- Bug fixes\n- The default precision is now 4 significant figures. You can now change the precision in the Menu.";
            new AlertDialog.Builder(this)
                    .setTitle("Changelog")
                    .setMessage(changelog)
                    .setPositiveButton("Close", null)
                    .show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.aboutDots) {
            showAboutDialog();
            return true;
        }
        // The dialog is asynchronous, so the converter fields are cleared right away, before a new
        // precision is chosen.
        if (id == R.id.converterPrecision)
        {
            showPrecisionDialog();
            gramsInput.setText("");
            molesInput.setText("");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes a dropdown that would otherwise show again when the activity resumes.
        formulaInput.dismissDropDown();
    }

    public void showPrecisionDialog()
    {
        // Each item's index equals the precision it saves: 0 is Auto and index n means n figures.
        // This is why getPrecision can serve as the preselected index.
        String[] items = {"Auto (Input Precision)", "1", "2", "3", "4", "5", "6", "7", "8"};
        new AlertDialog.Builder(this)
                .setTitle("Converter Precision")
                .setSingleChoiceItems(items, getPrecision(), null)
                .setPositiveButton("Save", new DialogInterface.OnClickListener()
                {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();

                            AlertDialog select = (AlertDialog) dialog;
                            // The checked row index is saved directly as the precision value.
                            int selectedPosition = select.getListView().getCheckedItemPosition();
                            savePrecision(selectedPosition);
                        }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
