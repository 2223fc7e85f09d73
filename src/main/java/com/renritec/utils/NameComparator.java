/*
 * Compares INamed objects by name ignoring case, through one shared instance; names that differ
 * only in case compare as equal.
 */
package com.renritec.utils;

import java.util.Comparator;

/**
 * Orders named things alphabetically by name, ignoring case.
 */
public class NameComparator implements Comparator<INamed> {

    private static final NameComparator INSTANCE = new NameComparator();

    public static NameComparator getInstance() {
        return INSTANCE;
    }

    @Override
    public int compare(INamed named1, INamed named2) {
        return named1.getName().compareToIgnoreCase(named2.getName());
    }
}
