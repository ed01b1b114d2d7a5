/* Stand-in for AppIntro (com.github.paolorotolo.appintro), not the library itself: a small working
 * replacement that shows the slides one at a time with next and done buttons. */
package com.github.paolorotolo.appintro;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity that shows the slides added in onCreate one at a time, with a "Next" button that
 * becomes "Done" on the last slide. A slide that is an ISlidePolicy must be respected before
 * either button leaves it.
 */
public abstract class AppIntroBase extends AppCompatActivity {

    private static final String KEY_POSITION = "appIntroPosition";
    private final List<Fragment> slides = new ArrayList<>();
    private int current = -1;
    private int containerId;
    private Button nextButton;
    private boolean fadeAnimation, showSkipButton = true, vibrate;
    private int vibrateIntensity = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        containerId = View.generateViewId();
        container.setId(containerId);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        nextButton = new Button(this);
        nextButton.setText("Next");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextPressed();
            }
        });
        root.addView(nextButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /**
     * Shows the first slide (after a re-creation, the one that was shown) once the subclass has
     * added them; nothing when it added none. Slides restored from before a re-creation are not
     * the ones added now, so they go.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (current < 0 && !slides.isEmpty() && !isFinishing()) {
            int position = 0;
            if (savedInstanceState != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                for (Fragment restored : getSupportFragmentManager().getFragments()) {
                    transaction.remove(restored);
                }
                transaction.commitNow();
                position = Math.min(savedInstanceState.getInt(KEY_POSITION), slides.size() - 1);
            }
            showSlide(position);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_POSITION, Math.max(current, 0));
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
    }

    public void setFadeAnimation() {
        fadeAnimation = true;
    }

    public void showSkipButton(boolean show) {
        showSkipButton = show;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    /** Length of the button buzz in milliseconds. */
    public void setVibrateIntensity(int intensity) {
        vibrateIntensity = intensity;
    }

    /** Called by "Done" on the last slide. */
    public void onDonePressed(Fragment currentFragment) {
    }

    /** Called each time a slide is shown, with its index. */
    protected void onPageSelected(int position) {
    }

    private void onNextPressed() {
        if (vibrate) {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibrateIntensity);
        }
        Fragment slide = slides.get(current);
        if (slide instanceof ISlidePolicy && !((ISlidePolicy) slide).isPolicyRespected()) {
            ((ISlidePolicy) slide).onUserIllegallyRequestedNextPage();
        } else if (current == slides.size() - 1) {
            onDonePressed(slide);
        } else {
            showSlide(current + 1);
        }
    }

    /** Slides stay added once shown (hidden when left), as in a pager, so they keep their state. */
    private void showSlide(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fadeAnimation) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        if (current >= 0) {
            transaction.hide(slides.get(current));
        }
        Fragment slide = slides.get(position);
        if (slide.isAdded()) {
            transaction.show(slide);
        } else {
            transaction.add(containerId, slide);
        }
        transaction.commitNow();
        current = position;
        nextButton.setText(position == slides.size() - 1 ? "Done" : "Next");
        onPageSelected(position);
    }
}
