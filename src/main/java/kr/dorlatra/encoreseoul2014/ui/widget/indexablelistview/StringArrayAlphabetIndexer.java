/*
 * Maps list positions to letter sections and back over a fixed array of strings. A value's section
 * is the place of its first letter in the alphabet, and a section's position is found by a linear
 * scan, so both directions rely on the values being sorted by that letter.
 */
package kr.dorlatra.encoreseoul2014.ui.widget.indexablelistview;

import android.widget.SectionIndexer;

/**
 * Sections are the alphabet's letters; values are matched by their first letter, ignoring case,
 * and are expected in alphabetical order.
 */
public class StringArrayAlphabetIndexer implements SectionIndexer {

    private final String[] values;
    private final String alphabet;
    private final String[] sections;

    public StringArrayAlphabetIndexer(String[] values, String alphabet) {
        this.values = values;
        // Lookups use the upper-cased alphabet, while the section labels built below keep the case
        // they were given.
        this.alphabet = alphabet.toUpperCase();
        sections = new String[alphabet.length()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = String.valueOf(alphabet.charAt(i));
        }
    }

    private int letterIndex(String value) {
        return value == null || value.isEmpty() ? -1
                : alphabet.indexOf(Character.toUpperCase(value.charAt(0)));
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    /**
     * The first position whose letter is this section's or a later one; the count when none is.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < values.length; i++) {
            // A value whose letter is missing from the alphabet scores -1 and is passed over. With
            // values {"apple", "Banana", "cherry"} and alphabet "ABC", section 1 returns 1.
            if (letterIndex(values[i]) >= section) {
                return i;
            }
        }
        return values.length;
    }

    @Override
    public int getSectionForPosition(int position) {
        // A value that is null, empty, or whose first letter is not in the alphabet falls into
        // section 0.
        return Math.max(0, letterIndex(values[position]));
    }
}
