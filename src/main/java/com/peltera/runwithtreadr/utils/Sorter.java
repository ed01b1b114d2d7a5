/*
 * Comparators that order the app's data lists. The Object-typed comparators accept any element: an
 * argument that is not a Run (or a RunHistory) is replaced by a freshly constructed instance, so
 * it is compared using whatever values that constructor sets. Names, ids, prices, priorities and
 * order numbers sort ascending. Run counts, likes and history dates sort descending, which the
 * code gets by swapping the operands.
 */
package com.peltera.runwithtreadr.utils;

import com.peltera.runwithtreadr.data.Donation;
import com.peltera.runwithtreadr.data.News;
import com.peltera.runwithtreadr.data.PremiumSku;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.RunHistory;
import com.peltera.runwithtreadr.data.Sale;
import com.google.common.collect.ComparisonChain;

import java.util.Comparator;

public class Sorter {

    public static class AuthorSorter implements Comparator<Object>{

        @Override
        public int compare(Object obj1, Object obj2) {
            Run r1 = new Run();
            Run r2 = new Run();

            if (obj1 instanceof Run)
                r1 = (Run)obj1;
            if (obj2 instanceof Run)
                r2 = (Run)obj2;

            // Orders runs by creator name, then runs by the same creator by run name.
            // ComparisonChain stops at the first non-zero comparison, so run names are only
            // consulted on a creator tie.
            return ComparisonChain.start().compare(r1.getCreatorName(), r2.getCreatorName()).compare(r1.getRunName(), r2.getRunName()).result();
        }
    }

    public static class RunIdSorter implements Comparator<Object>{

        @Override
        public int compare(Object obj1, Object obj2) {
            Run r1 = new Run();
            Run r2 = new Run();

            if (obj1 instanceof Run)
                r1 = (Run)obj1;
            if (obj2 instanceof Run)
                r2 = (Run)obj2;

            // Ascending by run id, using the id type's own compareTo.
            return r1.getRunId().compareTo(r2.getRunId());

        }
    }

    public static class TopRunsSorter implements Comparator<Object>{

        @Override
        public int compare(Object obj1, Object obj2) {
            Run r1 = new Run();
            Run r2 = new Run();

            if (obj1 instanceof Run)
                r1 = (Run)obj1;
            if (obj2 instanceof Run)
                r2 = (Run)obj2;

            // The operands are swapped so the most-run runs come first. With r1 at 40 runs and r2
            // at 12, 12 - 40 = -28, which places r1 earlier.
            return r2.getTimesRan() - r1.getTimesRan();
        }
    }

    public static class TopRatingsSorter implements Comparator<Object>{

        @Override
        public int compare(Object obj1, Object obj2) {
            Run r1 = new Run();
            Run r2 = new Run();

            if (obj1 instanceof Run)
                r1 = (Run)obj1;
            if (obj2 instanceof Run)
                r2 = (Run)obj2;

            // Most-liked first, by the same swapped subtraction. With 5 likes on r1 and 9 on r2,
            // the result is 4, so r2 sorts before r1.
            return r2.getLikes() - r1.getLikes();
        }
    }

    public static class RunNameSorter implements Comparator<Object>{

        @Override
        public int compare(Object obj1, Object obj2) {
            Run r1 = new Run();
            Run r2 = new Run();

            if (obj1 instanceof Run)
                r1 = (Run)obj1;
            if (obj2 instanceof Run)
                r2 = (Run)obj2;

            return r1.getRunName().compareTo(r2.getRunName());

        }
    }

    /**
     * Uses the same likes-descending order as TopRatingsSorter, but it is typed to Run, so no
     * default instance is substituted.
     */
    public static class TopRunSorter implements Comparator<Run>{

        @Override
        public int compare(Run o1, Run o2) {
            return o2.getLikes() - o1.getLikes();
        }
    }

    public static class DonationSorter implements Comparator<Donation>{

        @Override
        public int compare(Donation o1, Donation o2) {
            // Compares price strings by length first and then as text, which orders digit strings
            // of the same format numerically. "9.99" (4 chars) sorts before "19.99" (5 chars),
            // whereas plain string order would put "19.99" first because '1' < '9'.
            return ComparisonChain.start()
                    .compare(o1.getPrice().length(), o2.getPrice().length())
                    .compare(o1.getPrice(), o2.getPrice())
                    .result();
        }
    }

    public static class PremiumSorter implements Comparator<PremiumSku>{

        @Override
        public int compare(PremiumSku o1, PremiumSku o2) {
            // Uses the same length-then-text price order as DonationSorter.
            return ComparisonChain.start()
                    .compare(o1.getPrice().length(), o2.getPrice().length())
                    .compare(o1.getPrice(), o2.getPrice())
                    .result();
        }
    }

    public static class SaleSorter implements Comparator<Sale>{

        @Override
        public int compare(Sale o1, Sale o2) {
            // Ascending priority: a sale with priority 1 comes before one with priority 3.
            return o1.getPriority() - o2.getPriority();
        }
    }

    public static class NewsSorter implements Comparator<News>{

        @Override
        public int compare(News o1, News o2) {
            // Ascending order number, so item 2 is listed before item 5.
            return o1.getOrderNumber() - o2.getOrderNumber();
        }
    }

    public static class RunHistorySorter implements Comparator<Object>{

        @Override
        public int compare(Object o1, Object o2) {
            RunHistory e1 = new RunHistory();
            RunHistory e2 = new RunHistory();

            if (o1 instanceof RunHistory)
                e1 = (RunHistory) o1;

            if (o2 instanceof RunHistory)
                e2 = (RunHistory) o2;

            // Newest first: the arguments are swapped in Long.compare, so the larger getDate()
            // value sorts earlier.
            return Long.compare(e2.getDate(), e1.getDate());
        }
    }
}
