/*
 * Pops up a five-level exhaustion picker placed near an anchor view. On the first layout pass it
 * reads the screen size, the anchor's on-screen position and its own height, offsets the window
 * vertically from the screen centre toward the anchor, then grows it from zero scale with an
 * elastic animation. Each of the five buttons reports a level through OnExhaustionListener and
 * dismisses the dialog. Tapping the level that is already current reports 0 instead, so the same
 * button toggles the choice off.
 */
package com.peltera.runwithtreadr.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.animations.ElasticAnimation;
import com.peltera.runwithtreadr.utils.Utils;

public class ExhaustionDialog extends Dialog
{
	private final String TAG = "ExhaustionDialog";

	private OnExhaustionListener listener;
	private Activity activity;
	private View anchorView;

	//VIEWS
	private ImageButton exhaustion1Button, exhaustion2Button, exhaustion3Button, exhaustion4Button, exhaustion5Button;

	//VARIABLES
	private int currentExhaustionLevel;
	private int newExhaustionLevel;

	public ExhaustionDialog(Context context, View anchorView, int currentExhaustionLevel, OnExhaustionListener listener)
	{
		super(context);
		// Context must be an Activity, because its WindowManager supplies the display metrics used
		// for positioning.
		this.activity = (Activity) context;
		this.anchorView = anchorView;
		this.currentExhaustionLevel = currentExhaustionLevel;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_exhaustion);

		//position the dialog
		getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The listener removes itself first, so the positioning and animation run
						// on the first global layout only, when the decor view already has a
						// measured height.
						try {
							//only run once
							getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

							//get size on screen
							DisplayMetrics displayMetrics = new DisplayMetrics();
							activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
							int height = displayMetrics.heightPixels;
							int width = displayMetrics.widthPixels;
							int correctY;
							int correctX;

							//get anchor position and compare with centre point
							int[] location = new int[2];
							anchorView.getLocationOnScreen(location);
							// Both branches come to anchorY - height/2 plus or minus 0.7 of the
							// dialog height. With a 2000 px screen and a 400 px dialog, an anchor
							// at y 1500 gives 1500 - 1000 - 280 = 220, putting the dialog above
							// the anchor. An anchor at y 400 gives -600 + 280 = -320, putting it
							// below.
							if (location[1] > height / 2) {
								//anchor below centre point
								correctY = location[1] - (height / 2) - (int) (getWindow().getDecorView().getHeight() * .7);
							} else {
								//anchor above centre point
								correctY = (((height / 2) - location[1]) * -1) + (int) (getWindow().getDecorView().getHeight() * .7);
							}
							// Both branches equal anchorX - width/2, e.g. 800 - 540 = 260 on a
							// 1080 px screen. This value only sets the starting horizontal offset,
							// since the animation moves translationX back to 0.
							if (location[0] > width / 2) {
								//anchor to the right of centre point
								correctX = location[0] - (width / 2);
							} else {
								//anchor to the left of centre point
								correctX = (((width / 2) - location[0]) * -1);
							}

							//apply the changes
							WindowManager.LayoutParams params = getWindow().getAttributes();
							params.y = correctY;
							// With CENTER gravity, params.y is an offset from the screen centre,
							// so correctY shifts the dialog toward the anchor's height.
							params.gravity = Gravity.CENTER;
							getWindow().setAttributes(params);
							getWindow().getAttributes().windowAnimations = -1; //no animation from style

							// The decor view starts at zero scale, shifted by correctX and by half
							// its own height, and animates to full size at its laid-out position
							// over 1500 ms.
							getWindow().getDecorView().setScaleX(0f);
							getWindow().getDecorView().setScaleY(0f);
							getWindow().getDecorView().setTranslationX(correctX);
							getWindow().getDecorView().setTranslationY((int) (getWindow().getDecorView().getHeight() * .5));
							getWindow().getDecorView().animate()
									.setInterpolator(new ElasticAnimation(0.06, 25))
									.scaleX(1)
									.scaleY(1)
									.translationX(0)
									.translationY(0)
									.setDuration(1500)
									.start();

						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		//make background transparent
		getWindow().setBackgroundDrawableResource(R.color.transparent);

		//initial setup
		setup();
	}

	private void setup()
	{
		//exhaustion1 button
		exhaustion1Button = findViewById(R.id.exhaustion1_button);
		Utils.setHaptic(exhaustion1Button);
		exhaustion1Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "onClick: ");
				listener.onExhaustionSelected(getNewExhaustionLevel(1));
				dismiss();
			}
		});
		// Highlights the button of the current level; level 0 or any value outside 1 to 5 leaves
		// every button unselected.
		if (currentExhaustionLevel == 1) {
			exhaustion1Button.setSelected(true);
		}

		//exhaustion2 button
		exhaustion2Button = findViewById(R.id.exhaustion2_button);
		Utils.setHaptic(exhaustion2Button);
		exhaustion2Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onExhaustionSelected(getNewExhaustionLevel(2));
				dismiss();
			}
		});
		if (currentExhaustionLevel == 2) {
			exhaustion2Button.setSelected(true);
		}

		//exhaustion3 button
		exhaustion3Button = findViewById(R.id.exhaustion3_button);
		Utils.setHaptic(exhaustion3Button);
		exhaustion3Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onExhaustionSelected(getNewExhaustionLevel(3));
				dismiss();
			}
		});
		if (currentExhaustionLevel == 3) {
			exhaustion3Button.setSelected(true);
		}

		//exhaustion4 button
		exhaustion4Button = findViewById(R.id.exhaustion4_button);
		Utils.setHaptic(exhaustion4Button);
		exhaustion4Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onExhaustionSelected(getNewExhaustionLevel(4));
				dismiss();
			}
		});
		if (currentExhaustionLevel == 4) {
			exhaustion4Button.setSelected(true);
		}

		//exhaustion5 button
		exhaustion5Button = findViewById(R.id.exhaustion5_button);
		Utils.setHaptic(exhaustion5Button);
		exhaustion5Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onExhaustionSelected(getNewExhaustionLevel(5));
				dismiss();
			}
		});
		if (currentExhaustionLevel == 5) {
			exhaustion5Button.setSelected(true);
		}
	}

	//if changing from previously-selected, then return 0 (deselect all), else set new
	private int getNewExhaustionLevel(int selected)
	{
		// For example, with level 3 current, tapping 3 returns 0 and tapping 5 returns 5.
		// currentExhaustionLevel is never changed here, because the dialog is dismissed after each
		// choice.
		return currentExhaustionLevel == selected ? 0 : selected;
	}

	/**
	 * Implemented by the caller to receive the chosen level, from 0 to 5.
	 */
	public interface OnExhaustionListener
	{
		void onExhaustionSelected(int exhaustionLevel);
	}
}
