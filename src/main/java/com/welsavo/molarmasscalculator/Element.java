/*
 * Holds one element's atomic number, symbol, mass in g/mol, name and charge text. The
 * four-argument constructor stores "?" as the charges, which the result cards treat as unknown and
 * hide.
 */
package com.welsavo.molarmasscalculator;

public class Element {
    public String name, symbol, charges;
    public int number;
    public double mass;
    public Element(int number, String symbol, double mass, String name) {
        charges = "?";
        this.number = number;
        this.name = name;
        this.symbol = symbol;
        this.mass = mass;
    }
    public Element(int number, String charges, String symbol, double mass, String name) {
        this.number = number;
        this.charges = charges;
        this.name = name;
        this.symbol = symbol;
        this.mass = mass;
    }
}
