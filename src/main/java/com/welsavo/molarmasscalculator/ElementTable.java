/*
 * Builds the fixed list of elements that the calculator both validates and parses formulas
 * against. Each entry pairs an atomic number, a comma-separated charge text, a symbol, a mass in
 * g/mol and a name. Entries are not in atomic-number order. The calculator scans the list from the
 * end and takes the first symbol that the formula text starts with, so any symbol that is a prefix
 * of another must sit earlier in the list than the longer one.
 */
package com.welsavo.molarmasscalculator;

import java.util.ArrayList;

@SuppressWarnings("SpellCheckingInspection")
class ElementTable {
    /**
     * Filled once in the constructor. Each calculator builds its own table and reads this list
     * directly, so the order of entries is part of how symbols are looked up.
     */
    ArrayList<Element> elementList;

    ElementTable() {
        elementList = new ArrayList<>();
        // H comes first because its symbol starts He, Hf, Hg, Ho and Hs. The backward scan meets
        // those longer symbols before H, so "He" in a formula is not taken as H.
        elementList.add(new Element(1, "1+", "H", 1.0079, "Hydrogen"));
        // A charge text of "0" is a real value and is shown as "Most common charge: 0"; only "?"
        // hides the charge line.
        elementList.add(new Element(2, "0", "He", 4.0026, "Helium"));
        elementList.add(new Element(3, "1+", "Li", 6.939, "Lithium"));
        // B is listed before Be, against number order, because B is a prefix of Be, Bi, Br, Ba, Bk
        // and Bh. For "Be2" the backward scan reaches Be at index 4 before B at index 3 and picks
        // Be. If the two were swapped, the scan would stop at B.
        elementList.add(new Element(5, "3-, 3+", "B", 10.811, "Boron"));
        elementList.add(new Element(4, "2+", "Be", 9.0122, "Beryllium"));
        elementList.add(new Element(6, "4+", "C", 12.01115, "Carbon"));
        elementList.add(new Element(7, "3-", "N", 14.0067, "Nitrogen"));
        // Each mass is multiplied by its atom count and summed, e.g. H2O gives 2 × 1.0079 +
        // 15.9994 = 18.0152 g/mol.
        elementList.add(new Element(8, "2-", "O", 15.9994, "Oxygen"));
        elementList.add(new Element(9, "1-", "F", 18.9984, "Fluorine"));
        elementList.add(new Element(10, "0", "Ne", 20.1797, "Neon"));
        elementList.add(new Element(11, "1+", "Na", 22.9898, "Sodium"));
        elementList.add(new Element(12, "2+", "Mg", 24.312, "Magnesium"));
        elementList.add(new Element(13, "3+", "Al", 26.9815, "Aluminium"));
        // S precedes Si because S begins Si, Sc, Se, Sr, Sn, Sb, Sm and Sg. When parsing "SiO2",
        // the backward scan hits Si at index 14 before S at index 13.
        elementList.add(new Element(16, "2-, 2+, 4+, 6+", "S", 32.064, "Sulfur"));
        elementList.add(new Element(14, "4+, 4-", "Si", 28.086, "Silicon"));
        elementList.add(new Element(15, "5+, 3+, 3-", "P", 30.9738, "Phosphorus"));
        elementList.add(new Element(17, "1-", "Cl", 35.453, "Chlorine"));
        elementList.add(new Element(18, "0", "Ar", 39.948, "Argon"));
        elementList.add(new Element(19, "1+", "K", 39.0983, "Potassium"));
        elementList.add(new Element(20, "2+", "Ca", 40.08, "Calcium"));
        elementList.add(new Element(21, "3+", "Sc", 44.956, "Scandium"));
        elementList.add(new Element(22, "4+, 3+", "Ti", 47.9, "Titanium"));
        // Multiple charges are separated by a comma and a space. The adapter splits on commas
        // only, so "2+, 3+, 4+, 5+" counts as four charges and is shown as written.
        elementList.add(new Element(23, "2+, 3+, 4+, 5+", "V", 50.9415, "Vanadium"));
        elementList.add(new Element(24, "2+, 3+, 6+", "Cr", 51.996, "Chromium"));
        elementList.add(new Element(25, "2+, 4+, 7+", "Mn", 54.938, "Manganese"));
        elementList.add(new Element(26, "2+, 3+", "Fe", 55.847, "Iron"));
        elementList.add(new Element(27, "2+, 3+", "Co", 58.933, "Cobalt"));
        elementList.add(new Element(28, "2+", "Ni", 58.693, "Nickel"));
        elementList.add(new Element(29, "1+, 2+", "Cu", 63.54, "Copper"));
        elementList.add(new Element(30, "2+", "Zn", 65.38, "Zinc"));
        elementList.add(new Element(31, "3+", "Ga", 69.72, "Gallium"));
        elementList.add(new Element(32, "4-, 2+, 4+", "Ge", 72.63, "Germanium"));
        elementList.add(new Element(33, "3-, 3+, 5+", "As", 74.922, "Arsenic"));
        elementList.add(new Element(34, "2-, 4+, 6+", "Se", 78.96, "Selenium"));
        elementList.add(new Element(35, "1-, 1+, 5+", "Br", 79.909, "Bromine"));
        elementList.add(new Element(36, "0", "Kr", 83.8, "Krypton"));
        elementList.add(new Element(37, "1+", "Rb", 85.47, "Rubidium"));
        elementList.add(new Element(38, "2+", "Sr", 87.62, "Strontium"));
        elementList.add(new Element(39, "3+", "Y", 88.905, "Yttrium"));
        elementList.add(new Element(40, "4+", "Zr", 91.22, "Zirconium"));
        elementList.add(new Element(41, "3+, 5+", "Nb", 92.906, "Niobium"));
        elementList.add(new Element(42, "3+, 6+", "Mo", 95.94, "Molybdenum"));
        // Whole-number masses such as 98 are int literals widened to double by the constructor
        // parameter.
        elementList.add(new Element(43, "6+", "Tc", 98, "Technetium"));
        elementList.add(new Element(44, "3+, 4+, 8+", "Ru", 101.07, "Ruthenium"));
        elementList.add(new Element(45, "4+", "Rh", 102.905, "Rhodium"));
        elementList.add(new Element(46, "2+, 4+", "Pd", 106.4, "Palladium"));
        elementList.add(new Element(47, "1+", "Ag", 107.87, "Silver"));
        elementList.add(new Element(48, "2+", "Cd", 112.41, "Cadmium"));
        elementList.add(new Element(53, "1-", "I", 126.904, "Iodine"));
        elementList.add(new Element(49, "3+", "In", 114.82, "Indium"));
        elementList.add(new Element(50, "2+, 4+", "Sn", 118.71, "Tin"));
        elementList.add(new Element(51, "3-, 3+, 5+", "Sb", 121.76, "Antimony"));
        elementList.add(new Element(52, "2-, 4+, 6+", "Te", 127.6, "Tellurium"));
        elementList.add(new Element(54, "0", "Xe", 131.3, "Xenon"));
        elementList.add(new Element(55, "1+", "Cs", 132.90545, "Caesium"));
        elementList.add(new Element(56, "2+", "Ba", 137.34, "Barium"));
        elementList.add(new Element(57, "3+", "La", 138.9055, "Lanthanum"));
        elementList.add(new Element(58, "3+, 4+", "Ce", 140.12, "Cerium"));
        elementList.add(new Element(59, "3+", "Pr", 140.907, "Praseodymium"));
        elementList.add(new Element(60, "3+, 4+", "Nd", 144.24, "Neodymium"));
        elementList.add(new Element(61, "3+", "Pm", 144.91, "Promethium"));
        elementList.add(new Element(62, "3+", "Sm", 150.35, "Samarium"));
        elementList.add(new Element(63, "3+", "Eu", 151.25, "Europium"));
        elementList.add(new Element(64, "3+", "Gd", 157.25, "Gadolinium"));
        elementList.add(new Element(65, "3+, 4+", "Tb", 158.924, "Terbium"));
        elementList.add(new Element(66, "3+", "Dy", 162.5, "Dysprosium"));
        elementList.add(new Element(67, "3+", "Ho", 164.93, "Holmium"));
        elementList.add(new Element(68, "3+", "Er", 167.26, "Erbium"));
        elementList.add(new Element(69, "3+", "Tm", 168.934, "Thulium"));
        elementList.add(new Element(70, "3+", "Yb", 173.04, "Ytterbium"));
        elementList.add(new Element(71, "3+", "Lu", 174.967, "Lutetium"));
        elementList.add(new Element(72, "4+", "Hf", 178.49, "Hafnium"));
        elementList.add(new Element(73, "5+", "Ta", 180.948, "Tantalum"));
        elementList.add(new Element(74, "6+", "W", 183.85, "Tungsten"));
        elementList.add(new Element(75, "2+, 4+, 6+, 7+", "Re", 186.2, "Rhenium"));
        elementList.add(new Element(76, "3+, 4+, 6+, 8+", "Os", 190.23, "Osmium"));
        elementList.add(new Element(77, "3+, 4+, 6+", "Ir", 192.217, "Iridium"));
        elementList.add(new Element(78, "2+, 4+, 6+", "Pt", 195.084, "Platinum"));
        elementList.add(new Element(79, "1+, 2+, 3+", "Au", 196.96655, "Gold"));
        elementList.add(new Element(80, "1+, 2+", "Hg", 200.59, "Mercury"));
        elementList.add(new Element(81, "1+, 3+", "Tl", 204.3833, "Thallium"));
        elementList.add(new Element(82, "2+, 4+", "Pb", 207.2, "Lead"));
        elementList.add(new Element(83, "3+", "Bi", 208.98, "Bismuth"));
        elementList.add(new Element(84, "2+, 4+", "Po", 209, "Polonium"));
        // "?" marks an unknown charge, and the adapter hides the charge line for it, as it does
        // for entries built with the four-argument constructor.
        elementList.add(new Element(85, "?", "At", 210, "Astatine"));
        elementList.add(new Element(86, "0", "Rn", 222, "Radon"));
        elementList.add(new Element(87, "?", "Fr", 223, "Francium"));
        elementList.add(new Element(88, "2+", "Ra", 226, "Radium"));
        elementList.add(new Element(89, "3+", "Ac", 227, "Actinium"));
        elementList.add(new Element(90, "4+", "Th", 232.038, "Thorium"));
        elementList.add(new Element(91, "5+", "Pa", 231.05, "Protactinium"));
        elementList.add(new Element(92, "3+, 4+, 6+", "U", 238.03, "Uranium"));
        // From here on the four-argument constructor is used, so every remaining entry stores "?"
        // as its charges.
        elementList.add(new Element(93, "Np", 237.05, "Neptunium"));
        elementList.add(new Element(94, "Pu", 244, "Plutonium"));
        elementList.add(new Element(95, "Am", 243, "Americium"));
        elementList.add(new Element(96, "Cm", 247, "Curium"));
        elementList.add(new Element(97, "Bk", 247, "Berkelium"));
        elementList.add(new Element(98, "Cf", 251, "Californium"));
        elementList.add(new Element(99, "Es", 252, "Einsteinium"));
        elementList.add(new Element(100, "Fm", 257, "Fermium"));
        elementList.add(new Element(101, "Md", 258, "Mendelevium"));
        elementList.add(new Element(102, "No", 259, "Nobelium"));
        elementList.add(new Element(103, "Lr", 262, "Lawrencium"));
        elementList.add(new Element(104, "Rf", 267, "Rutherfordium"));
        elementList.add(new Element(105, "Db", 268, "Dubnium"));
        elementList.add(new Element(106, "Sg", 271, "Seaborgium"));
        elementList.add(new Element(107, "Bh", 270, "Bohrium"));
        elementList.add(new Element(108, "Hs", 277, "Hassium"));
        elementList.add(new Element(109, "Mt", 276, "Meitnerium"));
        elementList.add(new Element(110, "Ds", 281.16, "Darmstadtium"));
        elementList.add(new Element(111, "Rg", 280.16, "Roentgenium"));
        elementList.add(new Element(112, "Cn", 285.17, "Copernicium"));
        // Validation compares three-letter symbols against the first three characters of the
        // remaining text. These entries also follow U, their prefix, so the parser's backward scan
        // finds them before U.
        elementList.add(new Element(113, "Uut", 284, "Ununtrium"));
        elementList.add(new Element(114, "Fl", 289.19, "Flerovium"));
        elementList.add(new Element(115, "Uup", 289, "Ununpentium"));
        elementList.add(new Element(116, "Lv", 293, "Livermorium"));
        elementList.add(new Element(117, "Uus", 294, "Ununseptium"));
        // Result cards show name and symbol exactly as written here, e.g. "Ununoctium (Uuo)".
        elementList.add(new Element(118, "Uuo", 294, "Ununoctium"));
    }
}
