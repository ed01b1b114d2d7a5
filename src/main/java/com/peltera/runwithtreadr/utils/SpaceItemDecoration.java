package com.peltera.runwithtreadr.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap of the given number of pixels below each item of a vertical list.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final String TAG = "SpaceItemDecoration";
    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space;
    }
}
