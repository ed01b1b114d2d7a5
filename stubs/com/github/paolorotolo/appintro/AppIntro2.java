/* Stand-in for AppIntro (com.github.paolorotolo.appintro), not the library itself: a small working
 * replacement that shows the slides one at a time with next and done buttons. */
package com.github.paolorotolo.appintro;

public abstract class AppIntro2 extends AppIntroBase {
}
