/*
 * Carries one element's ready-made display strings, plus its atomic number and charge text, from
 * the calculator's result building to the adapter that binds them into a card.
 */
package com.welsavo.molarmasscalculator;

class ResultItem {
    String title, atomicWeight, moleCount, percentage, elementMass, charges;
    int atomicNumber;

    ResultItem(String charges, String title, int atomicNumber, String atomicWeight,String moleCount,
               String elementMass, String percentage, String formula) {
        this.charges = charges;
        this.title = title;
        this.atomicNumber = atomicNumber;
        this.atomicWeight = atomicWeight;
        this.moleCount = moleCount;
        this.elementMass = elementMass;
        this.percentage = percentage;
    }
}
