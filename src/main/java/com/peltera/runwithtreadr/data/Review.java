/*
 * Plain bean for one review, filled by Firestore through the no-argument constructor and setters
 * and carried by Java serialization inside a Run. Each field is independent: like and fav are
 * separate flags, and nothing here checks runId against the Run whose list holds the review.
 */
package com.peltera.runwithtreadr.data;

import java.io.Serializable;

/**
 * One user's review of a run, kept in Run.reviewList. The comment is "" rather than null when none
 * was written, so callers can test it with equals(""). exhaustionLevel 0 means not rated.
 */
public class Review implements Serializable {
    private static final long serialVersionUID = 1L;

    private String  runId;
    private String  userId;
    private String  displayName;
    private String  photoUrl;
    private boolean like;
    private int     exhaustionLevel;
    /**
     * The default holds only until setComment runs: a document without a comment key keeps it, but
     * setComment(null) stores null.
     */
    private String  comment = "";
    private boolean fav;

    public Review() {
    }

    public String getRunId() {
        return runId;
    }

    public void setRunId(String runId) {
        this.runId = runId;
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

    /**
     * Firestore maps isLike and isFav to the keys like and fav.
     */
    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public int getExhaustionLevel() {
        return exhaustionLevel;
    }

    public void setExhaustionLevel(int exhaustionLevel) {
        this.exhaustionLevel = exhaustionLevel;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }
}
