/*
 * Shows the comments left on a run and lets the user post or edit their own. setup fills a list
 * with the run's reviews that have non-empty comments, prefills the input with the comment of the
 * review at myReviewPosition, and wires the post button. That button hands the typed text to
 * OnCommentListener and closes the dialog only when the run's id is found in MainActivity's run
 * history.
 */
package com.peltera.runwithtreadr.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.adapters.CommentsAdapter;
import com.peltera.runwithtreadr.data.Review;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.utils.Utils;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class CommentsDialog extends Dialog
{
	private final String TAG = "CommentsDialog";

	private OnCommentListener listener;
	private Activity activity;

	//VIEWS
	private TextInputLayout userCommentInputLayout;
	private RecyclerView recyclerView;
	private MaterialButton postButton;

	//VARIABLES
	private Run run;
	private int myReviewPosition;

	public CommentsDialog(Context context, int themeResId, Run run, int myReviewPosition, OnCommentListener listener)
	{
		super(context, themeResId);
		// The context must be an Activity, and the post button later casts it to MainActivity, so
		// the dialog has to be opened from MainActivity.
		this.activity = (Activity) context;
		this.run = run;
		this.myReviewPosition = myReviewPosition;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_comments);

		//make background transparent
		getWindow().setBackgroundDrawableResource(R.color.transparent);

		//initial setup
		setup();
	}

	/**
	 * The input is prefilled from the review at myReviewPosition in the run's complete review
	 * list, while the list on screen shows only the filtered reviews from getComments, so that
	 * position indexes the full list.
	 */
	private void setup()
	{
		//recyclerView
		CommentsAdapter adapter = new CommentsAdapter(activity, getComments());
		recyclerView = findViewById(R.id.comments_recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(adapter);

		//userComment inputLayout
		userCommentInputLayout = findViewById(R.id.userComment_InputLayout);
		//set text to user's previous comment (if there was one)
		userCommentInputLayout.getEditText().setText(run.getReviewList().get(myReviewPosition).getComment());

		//post button
		postButton = findViewById(R.id.post_button);
		Utils.setHaptic(postButton);
		postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "postButton onClick: ");
				//user must have run before they can comment
				if (Utils.isInHistory(((MainActivity) activity).getRunHistoryArrayList(), run.getRunId()))
				{
					listener.onCommentPosted(userCommentInputLayout.getEditText().getText().toString());
					dismiss();
				} else {
					Log.d(TAG, "postButton onClick: snackbar");
					// For a run not in the history the dialog stays open and only the hint text
					// changes; nothing is sent to the listener.
					userCommentInputLayout.setHint(activity.getString(R.string.must_run_comment));
				}
			}
		});

	}

	private ArrayList<Review> getComments()
	{
		ArrayList<Review> commentList = new ArrayList<>();

		//filter out reviews with empty comments
		for (Review review : run.getReviewList()) {
			// Keeps the original review order, and a review with a zero-length comment is skipped,
			// so the returned list can be empty.
			if (review.getComment().length() > 0) {
				commentList.add(review);
			}
		}

		return commentList;
	}

	public interface OnCommentListener
	{
		void onCommentPosted(String comment);
	}
}
