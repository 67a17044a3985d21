/*
 * Compares SortModel rows by sortLetters, treating a null letter as "#".
 */
package com.zentaria.common.views.sortlistview;

import java.util.Comparator;

/**
 * Orders rows by their sort letter A-Z, with "#" last.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        String l1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
        String l2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
        if (l1.equals(l2)) {
            return 0;
        }
        // "#" sorts after any other letter, so "#" against "B" returns 1. Other pairs use String
        // order, so "A" comes before "B".
        if ("#".equals(l1)) {
            return 1;
        }
        if ("#".equals(l2)) {
            return -1;
        }
        return l1.compareTo(l2);
    }
}
