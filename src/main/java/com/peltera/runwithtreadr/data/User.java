/*
 * Holds a user's profile, goals, running totals and id lists in one bean that Firestore builds
 * with the no-argument constructor and setters, and that also goes through Java serialization.
 * Scalar fields are plain storage: nothing here derives one from another, so totals, counts and
 * age change only when a caller sets them. The helpers addToMyRuns, addToFavRuns,
 * removeFromFavRuns and addToPurchases work on the list the lazy getter returns, so they edit this
 * User in place. getBadge follows the same create-on-read rule.
 */
package com.peltera.runwithtreadr.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's profile document, collectionUsers/&lt;email&gt;. Property names are the Firestore keys
 * that TreadrDatabase and EditProfileActivity write, so toObject reads back what they saved. Every
 * list getter creates and keeps an empty list when the field is null, so callers never get null
 * from them and can add to the result directly.
 */
public class User implements Serializable {
    /**
     * Fixed so that serialized copies stay readable; every object reachable from the fields,
     * including RunHistory, PromoCode, Purchase, Pace and Badge, must itself be Serializable, or
     * writing a User throws NotSerializableException.
     */
    private static final long serialVersionUID = 1L;

    private String              userId;
    private String              displayName;
    private String              photoUrl;
    private String              firstName;
    private String              lastName;
    private String              email;
    /**
     * gender, birthday and height are free Strings; nothing here checks their format.
     */
    private String              gender;
    private String              birthday;
    private String              height;
    /**
     * Empty, not null, on a new User, because registration compares it with the form text.
     */
    private String              weight = "";
    private String              weightOriginal;
    private String              country;
    /**
     * Stored separately from birthday; setting one never updates the other.
     */
    private int                 age;
    private long                registrationDate;
    /**
     * Goals are set independently of the totals below; no member here compares them or marks a
     * goal as met.
     */
    private double              distanceGoal;
    private int                 caloriesBurnedGoal;
    private int                 stepGoal;
    /**
     * The totals are floats for distance and calories but ints for steps and active time, so a
     * caller adding a run's values must convert to these types; nothing here accumulates them.
     */
    private float               distanceTotal;
    private float               caloriesBurnedTotal;
    private int                 stepTotal;
    private int                 activeTimeTotal;
    /**
     * The run counters are plain fields and none is derived from a list, so runQty need not equal
     * runHistoryList.size() unless callers keep the two in step.
     */
    private int                 completeRunQty;
    /**
     * isPremiumUser maps to the Firestore key premiumUser; the flag is stored as set and not
     * recomputed from purchasesList.
     */
    private boolean             premiumUser;
    private int                 runQty;
    private int                 treadrizeQty;
    private int                 freeVoiceQty;
    /**
     * A single premium voice and a list of free voices are kept apart, and freeVoiceQty is not
     * derived from the list's size.
     */
    private String              premiumVoiceSelection;
    private List<String>        freeVoiceSelections;
    /**
     * Newest first, as loaded ordered by date descending; element 0 is the last run.
     */
    private List<RunHistory>    runHistoryList;
    private List<String>        myRunsList;
    private List<String>        favRunsList;
    private List<PromoCode>     promoCodeList;
    private List<Purchase>      purchasesList;
    /**
     * Login times in milliseconds.
     */
    private List<Long>          loginList;
    private Pace                pace;
    /**
     * The badge levels already awarded, not the ones the totals would give now.
     */
    private Badge               badge;

    public User() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getWeightOriginal() {
        return weightOriginal;
    }

    public void setWeightOriginal(String weightOriginal) {
        this.weightOriginal = weightOriginal;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public long getRegistrationDate() {
        return registrationDate;
    }

    public void setRegistrationDate(long registrationDate) {
        this.registrationDate = registrationDate;
    }

    public double getDistanceGoal() {
        return distanceGoal;
    }

    public void setDistanceGoal(double distanceGoal) {
        this.distanceGoal = distanceGoal;
    }

    public int getCaloriesBurnedGoal() {
        return caloriesBurnedGoal;
    }

    public void setCaloriesBurnedGoal(int caloriesBurnedGoal) {
        this.caloriesBurnedGoal = caloriesBurnedGoal;
    }

    public int getStepGoal() {
        return stepGoal;
    }

    public void setStepGoal(int stepGoal) {
        this.stepGoal = stepGoal;
    }

    public float getDistanceTotal() {
        return distanceTotal;
    }

    public void setDistanceTotal(float distanceTotal) {
        this.distanceTotal = distanceTotal;
    }

    public float getCaloriesBurnedTotal() {
        return caloriesBurnedTotal;
    }

    public void setCaloriesBurnedTotal(float caloriesBurnedTotal) {
        this.caloriesBurnedTotal = caloriesBurnedTotal;
    }

    public int getStepTotal() {
        return stepTotal;
    }

    public void setStepTotal(int stepTotal) {
        this.stepTotal = stepTotal;
    }

    public int getActiveTimeTotal() {
        return activeTimeTotal;
    }

    public void setActiveTimeTotal(int activeTimeTotal) {
        this.activeTimeTotal = activeTimeTotal;
    }

    public int getCompleteRunQty() {
        return completeRunQty;
    }

    public void setCompleteRunQty(int completeRunQty) {
        this.completeRunQty = completeRunQty;
    }

    public boolean isPremiumUser() {
        return premiumUser;
    }

    public void setPremiumUser(boolean premiumUser) {
        this.premiumUser = premiumUser;
    }

    public int getRunQty() {
        return runQty;
    }

    public void setRunQty(int runQty) {
        this.runQty = runQty;
    }

    public int getTreadrizeQty() {
        return treadrizeQty;
    }

    public void setTreadrizeQty(int treadrizeQty) {
        this.treadrizeQty = treadrizeQty;
    }

    public int getFreeVoiceQty() {
        return freeVoiceQty;
    }

    public void setFreeVoiceQty(int freeVoiceQty) {
        this.freeVoiceQty = freeVoiceQty;
    }

    public String getPremiumVoiceSelection() {
        return premiumVoiceSelection;
    }

    public void setPremiumVoiceSelection(String premiumVoiceSelection) {
        this.premiumVoiceSelection = premiumVoiceSelection;
    }

    public List<String> getFreeVoiceSelections() {
        // Because the list is created and stored on first read, the returned list is the field
        // itself and adding to it changes this User; after setFreeVoiceSelections(null) the next
        // call starts a fresh empty list.
        if (freeVoiceSelections == null) {
            freeVoiceSelections = new ArrayList<String>();
        }
        return freeVoiceSelections;
    }

    public void setFreeVoiceSelections(List<String> freeVoiceSelections) {
        this.freeVoiceSelections = freeVoiceSelections;
    }

    public List<RunHistory> getRunHistoryList() {
        if (runHistoryList == null) {
            runHistoryList = new ArrayList<RunHistory>();
        }
        return runHistoryList;
    }

    /**
     * Stores the given list as is, without copying or sorting, so keeping element 0 as the latest
     * run is up to the caller.
     */
    public void setRunHistoryList(List<RunHistory> runHistoryList) {
        this.runHistoryList = runHistoryList;
    }

    public List<String> getMyRunsList() {
        if (myRunsList == null) {
            myRunsList = new ArrayList<String>();
        }
        return myRunsList;
    }

    public void setMyRunsList(List<String> myRunsList) {
        this.myRunsList = myRunsList;
    }

    // Saving an edited run adds its id again, so an id already in the list is skipped
    public void addToMyRuns(String runId) {
        // contains compares with equals and scans the whole list, so for n ids each add costs
        // O(n); an id already present leaves the list and its order unchanged.
        if (!getMyRunsList().contains(runId)) {
            getMyRunsList().add(runId);
        }
    }

    public List<String> getFavRunsList() {
        if (favRunsList == null) {
            favRunsList = new ArrayList<String>();
        }
        return favRunsList;
    }

    public void setFavRunsList(List<String> favRunsList) {
        this.favRunsList = favRunsList;
    }

    /**
     * There is no duplicate check here: adding the same id twice stores two entries, and a single
     * removeFromFavRuns call then drops only the first of them.
     */
    public void addToFavRuns(String runId) {
        getFavRunsList().add(runId);
    }

    // Removes by value, the first equal id
    public void removeFromFavRuns(String runId) {
        // With a String argument this calls List.remove(Object), not remove(int); an absent id
        // leaves the list unchanged, and the returned boolean is ignored.
        getFavRunsList().remove(runId);
    }

    public List<PromoCode> getPromoCodeList() {
        if (promoCodeList == null) {
            promoCodeList = new ArrayList<PromoCode>();
        }
        return promoCodeList;
    }

    public void setPromoCodeList(List<PromoCode> promoCodeList) {
        this.promoCodeList = promoCodeList;
    }

    public List<Purchase> getPurchasesList() {
        if (purchasesList == null) {
            purchasesList = new ArrayList<Purchase>();
        }
        return purchasesList;
    }

    public void setPurchasesList(List<Purchase> purchasesList) {
        this.purchasesList = purchasesList;
    }

    /**
     * Appends without looking for an existing entry for the same purchase; the list keeps
     * insertion order.
     */
    public void addToPurchases(Purchase purchase) {
        getPurchasesList().add(purchase);
    }

    /**
     * Holds boxed Long values because a List cannot hold primitive long; unboxing a null element
     * would throw NullPointerException.
     */
    public List<Long> getLoginList() {
        if (loginList == null) {
            loginList = new ArrayList<Long>();
        }
        return loginList;
    }

    public void setLoginList(List<Long> loginList) {
        this.loginList = loginList;
    }

    /**
     * Pace may stay null: unlike the lists and the badge, this getter returns the field as is, so
     * callers must check it.
     */
    public Pace getPace() {
        return pace;
    }

    public void setPace(Pace pace) {
        this.pace = pace;
    }

    /**
     * Never null: no key writes the badge, so a user without one gets an empty Badge, all levels 0.
     */
    public Badge getBadge() {
        // The new Badge is stored in the field, so levels set on the returned object stay with
        // this User; after setBadge(null) the next call creates a fresh one again.
        if (badge == null) {
            badge = new Badge();
        }
        return badge;
    }

    public void setBadge(Badge badge) {
        this.badge = badge;
    }
}
