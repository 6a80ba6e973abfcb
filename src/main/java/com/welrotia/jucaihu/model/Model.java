/*
 * Base class for the models, holding the cache reset across all model types, lookups over parallel
 * kind arrays, and quote escaping for SQL literals.
 */
package com.welrotia.jucaihu.model;

public abstract class Model {
    /** Drops every model's cached records, so they are read again from the database. */
    public static void clearCaches() {
        Account.clear();
        Bill.clear();
        Borrower.clear();
        Category.clear();
        Member.clear();
        SubCategory.clear();
    }

    /**
     * Texts and values are parallel arrays: the text at the matching value's index is returned,
     * compared case-insensitively, or an empty string when none matches.
     */
    static String getKindTextByValue(String[] kindTexts, String[] kindValues, String valueString) {
        String result = "";
        for (int i = 0; i < kindValues.length; i++) {
            if (kindValues[i].equalsIgnoreCase(valueString)) {
                result = kindTexts[i];
                break;
            }
        }
        return result;
    }

    static String getKindValueByText(String[] kindTexts, String[] kindValues, String textString) {
        String result = "";
        for (int i = 0; i < kindTexts.length; i++) {
            if (kindTexts[i].equalsIgnoreCase(textString)) {
                result = kindValues[i];
                break;
            }
        }
        return result;
    }

    /**
     * Returns -1 when no value matches.
     */
    static int getKindIndexByValue(String[] kindValues, String valueString) {
        int index = -1;
        for (int i = 0; i < kindValues.length; i++) {
            if (kindValues[i].equalsIgnoreCase(valueString)) {
                index = i;
                break;
            }
        }
        return index;
    }

    //sqlite escape string
    public String escSQL(String s) {
        // Null becomes an empty string; each single quote is doubled, e.g. it's becomes it''s.
        if (s == null) return "";
        return s.replace("'", "''");
    }

}
