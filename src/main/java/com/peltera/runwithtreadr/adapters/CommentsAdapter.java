/*
 * Binds each Review of the given list to a CommentViewHolder, passing the activity along; the item
 * count follows the list's size at each call.
 */
package com.peltera.runwithtreadr.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.data.Review;
import com.peltera.runwithtreadr.viewholders.CommentViewHolder;

import java.util.ArrayList;

/**
 * The reviews listed in CommentsDialog, one CommentViewHolder row each.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentViewHolder> {

    private final String TAG = "CommentsAdapter";
    private Activity activity;
    /**
     * Held by reference, so the owner's changes to the list show only after a notify on this
     * adapter.
     */
    private final ArrayList<Review> reviewList;

    public CommentsAdapter(Activity activity, ArrayList<Review> reviewList) {
        this.activity = activity;
        this.reviewList = reviewList;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        return new CommentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int pos) {
        try {
            // Any exception while binding is printed and swallowed, leaving the row with whatever
            // the recycled holder last displayed.
            holder.loadFields(activity, reviewList.get(pos));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return reviewList.size();
    }
}
