/* Stand-in for AppIntro (com.github.paolorotolo.appintro), not the library itself: a small working
 * replacement that shows the slides one at a time with next and done buttons. */
package com.github.paolorotolo.appintro;

/** A slide that may hold the user back until something is done on it. */
public interface ISlidePolicy {

    boolean isPolicyRespected();

    /** Called when the user asks to move on while the policy is not respected. */
    void onUserIllegallyRequestedNextPage();
}
