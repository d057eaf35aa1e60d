package com.welsavo.molarmasscalculator;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Parses the formula and computes its molar mass inside the constructor, then hands itself to the
 * activity on the UI thread. Only one level of brackets is supported.
 */
class MolarMassCalculator {

    ArrayList<ResultItem> results = new ArrayList<>();
    String message = "", formula ="";
    double molarMass = 0;

    private ArrayList<Element> elements = new ArrayList<>();
    /**
     * This list runs parallel to elements by index. Each entry is that element's accumulated mass
     * contribution in g/mol, not its atom count.
     */
    private ArrayList<Double> elementMasses = new ArrayList<>();
    private String text = "", displayFormula;
    /**
     * Element lookups scan this list from the end, so its order decides which symbol wins when one
     * symbol is a prefix of another.
     */
    private ArrayList<Element> knownElements = new ElementTable().elementList;
    /**
     * Writes numbers for display and reads the rounded molar mass back, so both use one pattern.
     */
    private final DecimalFormat fourDecimals = new DecimalFormat("#.####");

    MolarMassCalculator(MainActivity activity, String input) {
        // Spaces and empty "()" pairs are dropped before validation, so "H2 O" and "H2()O" both
        // parse as H2O.
        formula = input.replaceAll(" ", "").replaceAll("\\(\\)", "");
        displayFormula = formula;
        //Adds subscript to numbers in formula
        for (int i = 0; i < 10; i++) {
            // Each digit is wrapped on its own, so "H12" becomes two subscript runs. The result is
            // HTML and must go through Html.fromHtml wherever it is shown.
            displayFormula = displayFormula.replaceAll(String.valueOf(i), "<sub><small>" + i + "</small></sub>" );
        }
        //Messages we might need to the user
        String EMPTY_FORMULA = "Please type in an element/compound";
        String COULDNT_PARSE_FORMULA = displayFormula + " is not an element/compound";

        if (formula.isEmpty()) { //If no formula is typed in, let the user know
            message = EMPTY_FORMULA;
        } else {
            // This stays the failure text unless buildResults runs.
            message = COULDNT_PARSE_FORMULA;
            try { //Add Try/Catch, just in case something goes wrong
                String trimmedFormula = formula;
                if (isValidFormula(trimmedFormula)) { //Check it is a formula we can use
                    // Leading digits are a coefficient and are discarded, so "2H2O" gives the same
                    // mass as "H2O". The formula cannot be all digits here, so this loop stops
                    // before the string empties.
                    while (isDigits(trimmedFormula.substring(0, 1))) { //if we start with a digit
                        trimmedFormula = trimmedFormula.substring(1); //Cut it off
                    }
                    // Bracket groups are added first. The remainder is parsed last, at level -1,
                    // because only that call builds the results.
                    String workingFormula = extractGroups(trimmedFormula); //split it into groups if necessary
                    parseGroup(workingFormula, -1); //Parse the first group (at level -1);
                }
            } catch (Exception e) {
                message = COULDNT_PARSE_FORMULA;
            }
        }

        // Inside the Runnable, "this" would be the Runnable itself.
        final MolarMassCalculator self = this;
        // runOnUiThread runs at once when already on the UI thread and otherwise posts. This must
        // stay the last step so that every field is set first.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showResult(self); //Show the final result
            }
        });
    }

    /**
     * Gives up to four decimals with no trailing zeros and the locale's separator: 18.01528 gives
     * "18.0153" and 18.0 gives "18".
     */
    private String formatNumber(double d) {
        return fourDecimals.format(d);
    }

    private void buildResults() {
        double totalMolarMass = 0;
        for (int i = 0; i < elementMasses.size(); i++) {
            totalMolarMass += elementMasses.get(i);
        }
        text += "Molar Mass: " + formatNumber(totalMolarMass);
        message = "Molar Mass: " + formatNumber(totalMolarMass) + "g/mol";
        // The rounded text is read back with the same locale's format, whatever its digits and
        // decimal separator, e.g. "18,0153".
        molarMass = fourDecimals.parse(formatNumber(totalMolarMass), new ParsePosition(0)).doubleValue();
        for (int i = 0; i < elementMasses.size(); i++) {
            Element e = elements.get(i);
            results.add(new ResultItem(
                    e.charges,
                    e.name + " (" + e.symbol + ")" ,
                    e.number,
                    "Atomic Weight/Molar Mass: " + formatNumber(e.mass) + "g/mol",
                    "Moles of " + e.name + " in " + displayFormula + ": " + (int) Math.round(elementMasses.get(i)/e.mass),
                    "Molar Mass of " + e.symbol + " in " + displayFormula + ": " + formatNumber(elementMasses.get(i)) + "g/mol",
                    "Percentage of total molar mass: " + formatNumber(elementMasses.get(i)/totalMolarMass*100) + "%",
                    displayFormula));
        }
    }

    /**
     * amt is the bracket multiplier. A negative amt marks the top-level call, which also builds
     * the results. A value of 1 or a negative value leaves counts unscaled, and 0 zeroes them.
     */
    private void parseGroup(String group, int amt) {
        String workingElementString;
        int elementIndex;
        double elementCount;
        Element element;
        if (group.length() > 0) {
            // Splits before each capital letter: "H2SO4" gives "H2", "S", "O4".
            for (String elementCountString : group.split("(?<=[0-9A-Za-z])(?=[A-Z])")) {
                element = null;
                //find the right element
                for (int i = knownElements.size() - 1; i > -1; i--) {
                    if (elementCountString.startsWith(knownElements.get(i).symbol)) {
                        element = knownElements.get(i);
                        break;
                    }
                }
                // Element has no equals, so this compares identity. That works because every
                // element comes from this one knownElements list. A null here means no symbol
                // matched, and it throws at the mass lookup below.
                if (!elements.contains(element)) {
                    elements.add(element);
                    elementMasses.add(0d);
                    elementIndex = elements.size() - 1;
                } else {
                    elementIndex = elements.indexOf(element);
                }
                elementCount = 1;
                // All digits in the token are joined, so "O4" gives 4 and a bare symbol gives 1.
                if (elementCountString.replaceAll("[^0-9]", "").length() > 0) {
                    elementCount = Double.parseDouble(elementCountString.replaceAll("[^0-9]", ""));
                }
                if (amt != 1 && amt >= 0) {
                    elementCount *= amt;
                }
                // For example, "O4" inside "(...)2" adds 8 × 15.9994 = 127.9952.
                elementMasses.set(elementIndex, elementMasses.get(elementIndex) + elements.get(elementIndex).mass * elementCount);
            }
        }
        if (amt < 0) {
            buildResults();
        }
    }

    /**
     * Returns true when a ")" comes before its "(", when brackets nest deeper than one level, or
     * when a bracket is left open. "Ca(OH)2" passes; "((OH))" and "(OH" fail.
     */
    private boolean isMalformed(String formula) {
        int bracketDepth = 0;
        while (formula.length() > 0) {
            if (formula.startsWith("(")) {
                bracketDepth++;
            }
            if (formula.startsWith(")")) {
                bracketDepth--;
            }
            if (bracketDepth < 0) {
                return true;
            } else if (bracketDepth > 1) {
                return true;
            }
            formula = formula.substring(1);
        }
        return bracketDepth != 0;
    }

    /*
     * Extracts groups in parentheses and parses them
     */
    private String extractGroups(String given) {
        // The split puts every bracket in its own token, e.g. "Ca(OH)2" gives "Ca", "(", "OH",
        // ")", "2". With one nesting level, the group content is the token after "(" and any count
        // leads the token three places later.
        String result;
        //splits the given formula on parentheses so that they are in the array
        ArrayList<String> tokens = new ArrayList<>(Arrays.asList(given.split("(?<=[A-Za-z0-9()])(?=[)(])|(?<=[()])(?=[A-Za-z0-9])")));
        ArrayList<String> bracketContents = new ArrayList<>();
        ArrayList<Integer> countArray = new ArrayList<>();
        String token;
        String countText;
        int bracketCount;
        //Go through and run into a "(" (so the opening bracket of a potential matching pair
        for (int i = 0; i < tokens.size(); i++) {
            token = tokens.get(i);
            if (token.equals("(")) {
                bracketCount = 1;
                // A count must lead the token right after ")": "2Na" gives count 2 and leaves
                // "Na". A leading letter means a count of 1.
                if (tokens.size() > i + 3) { //Check if the token after the closing bracket starts with a count
                    int next = i + 3;
                    countText = tokens.get(next).split("(?<=[A-Za-z0-9])(?=[A-Z)(])")[0];
                    if (isDigits(countText)) {
                        bracketCount = Integer.parseInt(tokens.get(next).split("(?<=[A-Za-z0-9])(?=[A-Z)(])")[0]);
                        if (tokens.get(next).startsWith(bracketCount + "")) {
                            tokens.set(next, tokens.get(next).substring((bracketCount + "").length()));
                        }
                    }
                    if (tokens.get(next).isEmpty()) {
                        tokens.remove(next);
                    }
                }
                //put the token inside the bracket, along with the int on the end if there is one
                bracketContents.add(tokens.get(i + 1));
                countArray.add(bracketCount);
                //Remove the brackets and the token inside them
                tokens.remove(i);
                tokens.remove(i);
                tokens.remove(i);

                //Back up to ensure that now in the new, smaller formula with no parentheses, that the start of the string is reached
                i--;
            }
        }
        StringBuilder resultBuffer = new StringBuilder();
        for (int i = 0; i < tokens.size(); i++) {
            resultBuffer.append(tokens.get(i));
        }
        result = resultBuffer.toString();
        for (int i = 0; i < bracketContents.size(); i++) {
            if (bracketContents.get(i).length() > 0) { //Process the formula within the parentheses and add those elements to the total
                parseGroup(bracketContents.get(i), countArray.get(i));
            }
        }
        return result;
    }

    /**
     * Also returns true for the empty string.
     */
    private boolean isDigits(String s) {
        return s.replaceAll("[0-9]", "").length() <= 0;
    }

    /**
     * After brackets are stripped, only exact-case symbols and digits are accepted, in any
     * position: "NaCl" passes and "nacl" fails.
     */
    private boolean isValidFormula(String formula) {
        boolean found;
        //Checks if there is an opening/closing bracket mismatch
        if (isDigits(formula) || formula.isEmpty() || isMalformed(formula)) {
            return false;
        }

        //Removes brackets for testing

        String testFormula = formula.replaceAll("[(]","").replaceAll("[)]", "");

        //make a list of strings, fill it with the element symbols
        ArrayList<String> validStrs = new ArrayList<>();
        // The same reverse order as parseGroup, so validation and parsing choose the same symbol.
        // The first match wins, not the longest.
        for (int i = knownElements.size() - 1; i > -1; i--) {
            validStrs.add(knownElements.get(i).symbol);
        }
        while (!testFormula.isEmpty()) {
            //Skip valid digits
            if (isDigits(testFormula.substring(0, 1))) {
                testFormula = testFormula.substring(1);
            } else { //Compare against the list
                found = false;
                String str3 = "";
                String str2 = "";
                String str1 = testFormula.substring(0, 1);
                // Prefixes longer than what remains stay empty, so a two- or three-letter symbol
                // cannot match past the end.
                if (testFormula.length() >= 3) { //Get the first 3 and 2 chars
                    str3 = testFormula.substring(0, 3);
                    str2 = testFormula.substring(0, 2);
                } else if (testFormula.length() >= 2) {
                    str2 = testFormula.substring(0, 2);
                }
                for (String s : validStrs) {
                    if (s.length() == 3) {
                        if (s.equals(str3)) {
                            found = true;
                            testFormula = testFormula.substring(3);
                            break;
                        }
                    } else if (s.length() == 2) {
                        if (s.equals(str2)) {
                            found = true;
                            testFormula = testFormula.substring(2);
                            break;
                        }
                    } else {
                        if (s.equals(str1)) {
                            found = true;
                            testFormula = testFormula.substring(1);
                            break;
                        }
                    }
                }
                if (!found) {
                    return false;
                }
            }
        }
        return true;
    }
}
