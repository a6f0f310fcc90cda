/*
 * Orders teasers ascending by their row or column number, and combines several such orders into
 * one. combine tries the given comparators in turn and returns the first nonzero result, so
 * combine(ROW_SORT, COLUMN_SORT) sorts by row and breaks ties by column. Called with no
 * comparators, it treats every pair as equal.
 */
package netm.de.teaserview.util;

import java.util.Comparator;

import netm.de.teaserview.model.Teaser;

public enum TeaserComparator implements Comparator<Teaser> {

    ROW_SORT {
        @Override
        public int compare(Teaser one, Teaser other) {
            return Integer.valueOf(one.row).compareTo(Integer.valueOf(other.row));
        }
    },

    COLUMN_SORT {
        @Override
        public int compare(Teaser one, Teaser other) {

            return Integer.valueOf(one.column).compareTo(Integer.valueOf(other.column));
        }
    };

    public static Comparator<Teaser> combine(final TeaserComparator... comparators) {
        return new Comparator<Teaser>() {
            @Override
            public int compare(Teaser one, Teaser other) {
                int result = 0;

                for (TeaserComparator each : comparators) {
                    result = each.compare(one, other);

                    // Example: rows 2 and 2 give 0, so the column comparator runs next, and
                    // columns 1 and 4 give a negative result that ends the loop.
                    if (result != 0) {
                        break;
                    }
                }

                return result;
            }
        };
    }
}
