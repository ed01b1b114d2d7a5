/*
 * Holds a run definition: its creator, name, type codes, total time, ordered segments and the
 * reviews users left on it, plus share and default flags and two counters. The collection getters
 * create and store an empty list when the field is null, so callers can add to them without null
 * checks. likes is derived from reviews by countLikes, which the full constructor and
 * setReviewList call. addReview accepts at most one review per user id, and copy builds a new Run
 * with fresh lists and new segment and review objects.
 */
package com.peltera.runwithtreadr.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Run implements Serializable {
    private static final long    serialVersionUID = 1L;

    private String               runId;
    private String               creatorUserId;
    private String               creatorName;
    private String               runName;
    private List<Integer>        types;
    private int                  time;
    private List<RunSegment>     runSegmentList;
    private List<Review>         reviewList;
    private boolean              shared;
    private boolean              defaultRun;
    /**
     * Holds the count of reviews whose like flag is set, as last computed by countLikes; setLikes
     * and copy can store any other value.
     */
    private int                  likes;
    private int                  timesRan;

    public Run () {
    }

    public Run (String runId, String creatorUserId, String creatorName, String runName, List<Integer> types, int time, List<RunSegment> runSegmentList, List<Review> reviewList, boolean shared, boolean defaultRun, int likes, int timesRan) {
        this.runId = runId;
        this.creatorUserId = creatorUserId;
        this.creatorName = creatorName;
        this.runName = runName;
        this.types = types;
        this.time = time;
        this.runSegmentList = runSegmentList;
        this.reviewList = reviewList;
        this.shared = shared;
        this.defaultRun = defaultRun;
        this.likes = likes;
        this.timesRan = timesRan;

        // Recounts likes from reviewList, so the likes argument is replaced: with two reviews, one
        // of them liked, likes ends as 1 whatever was passed; with a null list it ends as 0.
        countLikes();
    }

    public String getRunId () {
        return runId;
    }

    public void setRunId (String runId) {
        this.runId = runId;
    }

    public String getCreatorUserId () {
        return creatorUserId;
    }

    public void setCreatorUserId (String creatorUserId) {
        this.creatorUserId = creatorUserId;
    }

    public String getCreatorName () {
        return creatorName;
    }

    public void setCreatorName (String creatorName) {
        this.creatorName = creatorName;
    }

    public String getRunName () {
        return runName;
    }

    public void setRunName (String runName) {
        this.runName = runName;
    }

    /**
     * Never returns null, and the empty list it creates is stored, so additions made through it
     * persist on this run.
     */
    public List<Integer> getTypes () {
        if (types == null) {
            types = new ArrayList<Integer>();
        }
        return types;
    }

    public void setTypes (List<Integer> types) {
        this.types = types;
    }

    public int getTime () {
        return time;
    }

    public void setTime (int time) {
        this.time = time;
    }

    public List<RunSegment> getRunSegmentList () {
        if (runSegmentList ==  null) {
            runSegmentList = new ArrayList<RunSegment>();
        }
        return runSegmentList;
    }

    public void setRunSegmentList (List<RunSegment> runSegmentList) {
        this.runSegmentList = runSegmentList;
    }

    public List<Review> getReviewList() {
        if (reviewList == null) {
            reviewList = new ArrayList<Review>();
        }
        return reviewList;
    }

    public void setReviewList(List<Review> reviewList) {
        this.reviewList = reviewList;
        // Recounts against the new list; a null list is swapped for an empty one by getReviewList,
        // giving 0.
        countLikes();
    }

    // Adds the review only if this user has not reviewed the run yet
    public void addReview(Review  review){
        // User ids of length 0 or 1 are ignored, so a review with user id "a" is never added.
        if(review.getUserId().length() > 1) {
            boolean exists = false;
            // Compares user ids with equals across every existing review. likes is not recounted
            // here, only by the constructor, setReviewList and countLikes.
            for (Review rev : getReviewList()) {
                if (rev.getUserId().equals(review.getUserId())) {
                    exists = true;
                }
            }
            if (!exists) {
                getReviewList().add(review);
            }
        }
    }

    public boolean isShared () {
        return shared;
    }

    public void setShared (boolean shared) {
        this.shared = shared;
    }

    public boolean isDefaultRun () {
        return defaultRun;
    }

    public void setDefaultRun (boolean defaultRun) {
        this.defaultRun = defaultRun;
    }

    public int getLikes () {
        return likes;
    }

    public void setLikes (int likes) {
        this.likes = likes;
    }

    public void countLikes () {
        likes = 0;
        for (Review review : getReviewList()) {
            if (review.isLike()) {
                likes++;
            }
        }
    }

    public int getTimesRan () {
        return timesRan;
    }

    public void setTimesRan (int timesRan) {
        this.timesRan = timesRan;
    }

    /**
     * A null argument yields a Run with default fields and null lists, which the getters turn into
     * empty ones. likes is copied as stored, not recounted.
     */
    public static Run copy (Run run) {
        Run newRun = new Run();
        if (run != null) {
            newRun.setRunId(run.getRunId());
            newRun.setCreatorName(run.getCreatorName());
            newRun.setCreatorUserId(run.getCreatorUserId());
            newRun.setRunName(run.getRunName());
            newRun.setTime(run.getTime());
            newRun.setShared(run.isShared());
            newRun.setDefaultRun(run.isDefaultRun());
            newRun.setLikes(run.getLikes());
            newRun.setTimesRan(run.getTimesRan());
            // newRun starts with null lists, so each getter call creates a fresh list and the copy
            // shares no list with the original.
            for (int type : run.getTypes()) {
                newRun.getTypes().add(type);
            }
            // Builds new segment objects carrying pace, time, incline and status, so editing them
            // leaves the source segments unchanged.
            for (RunSegment segment : run.getRunSegmentList()) {
                RunSegment seg = new RunSegment();
                seg.setPace(segment.getPace());
                seg.setTime(segment.getTime());
                seg.setIncline(segment.getIncline());
                seg.setStatus(segment.getStatus());
                newRun.getRunSegmentList().add(seg);
            }
            // Reviews are rebuilt field by field the same way, in the same order as the source
            // list.
            for (Review review : run.getReviewList()) {
                Review rev = new Review();
                rev.setRunId(review.getRunId());
                rev.setUserId(review.getUserId());
                rev.setDisplayName(review.getDisplayName());
                rev.setPhotoUrl(review.getPhotoUrl());
                rev.setLike(review.isLike());
                rev.setExhaustionLevel(review.getExhaustionLevel());
                rev.setComment(review.getComment());
                rev.setFav(review.isFav());
                newRun.getReviewList().add(rev);
            }
        }
        return newRun;
    }
}
