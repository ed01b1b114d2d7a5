/*
 * Works out a user's badge level in four categories (completed runs, distance, calories and steps)
 * from the user's running totals. It then reports which categories rose above the badge already
 * stored on the user. The constructor computes the levels at once, so both getters reflect the
 * totals at construction time unless calculateNewBadge is called again. Each level counts how many
 * leading thresholds of an ascending 26-entry table the total reaches, so levels range from 0 to
 * 26.
 */
package com.peltera.runwithtreadr.utils;

import com.peltera.runwithtreadr.data.Badge;
import com.peltera.runwithtreadr.data.User;

import java.util.ArrayList;
import java.util.List;

public class TreadRBadge {

    private final String TAG = "TreadRBadge";

    //========================================
    //Variables:

    private User user;

    /**
     * Holds the levels from the latest calculateNewBadge call; each call replaces it with a fresh
     * Badge.
     */
    private Badge newBadge;

    //========================================
    //Defaults:

    private static final int[] BADGE_RUNS_VALUES = {1,     3,     10,     20,     30,     50,     75,     100,    125,    150,    175,    200,    225,    250,     275,     300,    350,    400,    500,    750,     1000,    2500,    5000,    10000,    50000,    100000};
    /**
     * Every threshold table must stay in ascending order, because the level loops count only the
     * leading run of thresholds met and ignore everything after the first miss.
     */
    private static final int[] BADGE_DISTANCE_VALUES = {2,     5,     10,     20,     30,     50,     75,     100,    125,    150,    175,    200,    225,    250,     275,     300,    350,    400,    500,    750,     1000,    2500,    5000,    10000,    50000,    100000};
    private static final int[] BADGE_CALORIES_VALUES = {100,   300,   1000,   2000,   3000,   5000,   7500,   10000,  12500,  15000,  17500,  20000,  22500,  25000,   27500,   30000,  35000,  40000,  50000,  75000,   100000,  250000,  500000,  1000000,  5000000,  10000000};
    private static final int[] BADGE_STEPS_VALUES = {2000,  5000,  10000,  20000,  30000,  50000,  75000,  100000, 125000, 150000, 175000, 200000, 225000, 250000 , 275000 , 300000, 350000, 400000, 500000, 750000 , 1000000, 2500000, 5000000, 10000000, 50000000, 100000000};

    public TreadRBadge(User user){
        this.user = user;
        // Computed here so newBadge is never null once the object exists.
        calculateNewBadge();
    }

    public void calculateNewBadge(){
        newBadge = new Badge();

        // Counts thresholds met up to the first one missed. With 12 completed runs, 1, 3 and 10
        // are met and 20 is not, so the level is 3. The badgeFound flag stops any later threshold
        // from adding to the count. A total of 0 gives level 0, and 100000 or more gives 26.
        int badgeLevel = 0;
        boolean badgeFound = false;
        for (int i = 0; i < BADGE_RUNS_VALUES.length; i++) {
            if (user.getCompleteRunQty() >= BADGE_RUNS_VALUES[i] && !badgeFound) {
                badgeLevel++;
            } else {
                badgeFound = true;
            }
        }
        newBadge.setRunsBadge(badgeLevel);

        badgeLevel = 0;
        badgeFound = false;
        // Distance uses the same counting: a total of 7 meets 2 and 5 but not 10, giving level 2.
        for (int i = 0; i < BADGE_DISTANCE_VALUES.length; i++) {
            if (user.getDistanceTotal() >= BADGE_DISTANCE_VALUES[i] && !badgeFound) {
                badgeLevel++;
            } else {
                badgeFound = true;
            }
        }
        newBadge.setDistanceBadge(badgeLevel);

        badgeLevel = 0;
        badgeFound = false;
        // Calories need at least 100 for level 1, so a smaller total leaves this level at 0.
        for (int i = 0; i < BADGE_CALORIES_VALUES.length; i++) {
            if (user.getCaloriesBurnedTotal() >= BADGE_CALORIES_VALUES[i] && !badgeFound) {
                badgeLevel++;
            } else {
                badgeFound = true;
            }
        }
        newBadge.setCaloriesBadge(badgeLevel);

        badgeLevel = 0;
        badgeFound = false;
        // Steps need at least 2000 for level 1. A total of 12000 meets 2000, 5000 and 10000,
        // giving level 3.
        for (int i = 0; i < BADGE_STEPS_VALUES.length; i++) {
            if (user.getStepTotal() >= BADGE_STEPS_VALUES[i] && !badgeFound) {
                badgeLevel++;
            } else {
                badgeFound = true;
            }
        }
        newBadge.setStepsBadge(badgeLevel);
    }

    //==========================================
    //Getters ==================================

    public List<Integer> getBadgesEarned(){
        // Returns category codes in a fixed order: 0 runs, 1 distance, 2 calories, 3 steps. A code
        // is added only when the new level is strictly above the level stored on the user. The
        // list is empty when no category rose.
        List<Integer> badgesEarned = new ArrayList<>();

        if (newBadge.getRunsBadge() > user.getBadge().getRunsBadge())
            badgesEarned.add(0);
        if (newBadge.getDistanceBadge() > user.getBadge().getDistanceBadge())
            badgesEarned.add(1);
        if (newBadge.getCaloriesBadge() > user.getBadge().getCaloriesBadge())
            badgesEarned.add(2);
        if (newBadge.getStepsBadge() > user.getBadge().getStepsBadge())
            badgesEarned.add(3);

        return badgesEarned;
    }

    public Badge getNewBadge() {
        return newBadge;
    }
}
