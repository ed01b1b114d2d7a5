/*
 * Binds one run segment in an editable list and supplies the touch callback that lets the list be
 * reordered and trimmed. loadFields tints the card by segment status, fills in pace, time and
 * incline, and forwards a row long press to copyRunSegment and a drag-handle press to requestDrag
 * on the EditRunListener. The nested EditRunCallback is an ItemTouchHelper callback that turns
 * vertical drags and horizontal swipes into calls on EditRunAdapter, with an undo Snackbar after a
 * swipe removal. Dragging is not started by long press, which the row uses to copy the segment
 * instead.
 */
package com.peltera.runwithtreadr.viewholders;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.adapters.EditRunAdapter;
import com.peltera.runwithtreadr.data.RunSegment;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.utils.Constants;
import com.peltera.runwithtreadr.utils.Utils;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public class EditRunViewHolder extends RecyclerView.ViewHolder {
    private final String TAG = "EditRunViewHolder";
    public final View view;
    public Context context;
    /**
     * Static, so all instances share one preferences object and editor, reassigned on each bind.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;
    public TextView paceTextView, paceDescTextView, timeTextView, inclineTextView;
    public ConstraintLayout constraintLayout;
    public View dragButton;
    private User user;
    public RunSegment runSegment;
    private boolean isFragmentActive = false;
    private boolean isSegmentActive = false;

    public EditRunViewHolder(View view) {
        super(view);
        this.view = view;
    }

    /**
     * The viewHolder argument is what gets passed to requestDrag when the handle is pressed.
     */
    public void loadFields(final Context context, User user, final EditRunViewHolder viewHolder, final RunSegment runSegment, final EditRunCallback.EditRunListener editRunListener, boolean isFragmentActive) {
        this.context = context;
        this.runSegment = runSegment;
        this.isFragmentActive = isFragmentActive;
        this.user = user;
        sharedPrefs = context.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        Utils.setHaptic(view);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                editRunListener.copyRunSegment(runSegment);
                return true;
            }
        });

        constraintLayout = view.findViewById(R.id.main_constraintLayout);

        Log.d(TAG, "loadFields: runSegment: " + runSegment.getStatus());

        // Statuses other than running, skipped or complete fall back to the selector background,
        // so every bind sets a background and a recycled row does not keep its previous segment's
        // tint.
        switch (runSegment.getStatus()) {
            case Constants.RUN_STATUS_RUNNING:
                constraintLayout.setBackgroundResource(R.drawable.card_background_running);
                break;
            case Constants.RUN_STATUS_SKIPPED:
                constraintLayout.setBackgroundResource(R.drawable.card_background_skipped);
                break;
            case Constants.RUN_STATUS_COMPLETE:
                constraintLayout.setBackgroundResource(R.drawable.card_background_complete);
                break;
            default:
                constraintLayout.setBackgroundResource(R.drawable.card_background_list_item_selector);
        }

        paceTextView = view.findViewById(R.id.stride_textView);
        paceTextView.setText(Utils.getLevelString(context, runSegment.getPace()));
        paceTextView.setTextColor(Utils.getPaceColor(context, runSegment.getPace()));

        paceDescTextView = view.findViewById(R.id.paceDesc_textView);
        paceDescTextView.setText(Utils.getStrideUserPrefString(context, runSegment.getPace(), true, user));

        timeTextView = view.findViewById(R.id.timeValue_textView);
        setCreateRunTimeTextView(timeTextView, runSegment.getTime());

        inclineTextView = view.findViewById(R.id.inclineValue_textView);
        inclineTextView.setText(String.valueOf(runSegment.getIncline()));

        dragButton = view.findViewById(R.id.drag_imageButton);

        isSegmentActive = true;

        dragButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the down event asks for a drag; returning false leaves the touch event
                // unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    editRunListener.requestDrag(viewHolder);
                }
                return false;
            }
        });
    }

    /**
     * Builds text as whole minutes plus 0 or 30 seconds from totalMin = time / 60. A time of 1 is
     * a special case shown as 0 min 30 sec; 120 gives 2.0, a whole number, so 2 min 0 sec; 90
     * gives 1.5, which takes the last branch and shows the rounded minutes followed by 30 sec.
     */
    private void setCreateRunTimeTextView(TextView timeTextView, int time) {
        double totalMin = (double) time / 60;

        String minAbbrev = context.getString(R.string.min_abrev);

        if (time == 1) {
            timeTextView.setText("0 " + minAbbrev + " 30 " + context.getString(R.string.sec_abrev));
        } else if (totalMin % 1 == 0) {
            int n = (int) totalMin;
            timeTextView.setText(String.valueOf(n) + " " + minAbbrev + " 0 " + context.getString(R.string.sec_abrev));
        } else {
            int n = (int) Utils.roundNumber(totalMin, 0);
            timeTextView.setText(String.valueOf(n) + " " + minAbbrev + " 30 " + context.getString(R.string.sec_abrev));
        }
    }

    /**
     * Handles row gestures without touching the list directly: every move, removal and restore is
     * a call on editRunAdapter.
     */
    public static class EditRunCallback extends ItemTouchHelper.Callback {
        private final EditRunAdapter editRunAdapter;
        public Activity activity;

        public EditRunCallback(Activity activity, EditRunAdapter editRunAdapter) {
            this.editRunAdapter = editRunAdapter;
            this.activity = activity;
        }

        /**
         * Off so a row's long press stays free for copying its segment; the handle's down event
         * reports requestDrag instead.
         */
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Rows drag up and down to reorder and swipe left or right to be removed.
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
            // Returning true tells ItemTouchHelper the move was applied, so dragging continues
            // from the target position.
            editRunAdapter.onRowMoved(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            int position = viewHolder.getAdapterPosition();
            // Skips the removal when the position is past the end of the adapter's data; the
            // removed segment is held so the undo action can put the same object back at the same
            // position.
            if (editRunAdapter.getData().size() > position) {
                final RunSegment backupRunSegment = editRunAdapter.getData().get(position);
                editRunAdapter.removeItem(position);

                // The Snackbar attaches to the activity's main coordinator layout, so that id must
                // exist in the activity's layout.
                Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.main_coordinatorLayout), "Run Segment Removed",
                        Snackbar.LENGTH_LONG);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundResource(R.drawable.snack_bar);
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(activity.getResources().getColor(R.color.white));
                textView.setMaxLines(5);
                snackbar.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_FADE);
                snackbar.setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editRunAdapter.restoreItem(backupRunSegment, position);
                    }
                });
                snackbar.setActionTextColor(activity.getResources().getColor(R.color.colorSecondary));
                snackbar.show();
            }
        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            // Drag and swipe starts are reported to the adapter; the idle state, which can arrive
            // with a null holder when a gesture ends, is left to clearView.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof EditRunViewHolder) {
                final EditRunViewHolder editRunViewHolderSegment = (EditRunViewHolder) viewHolder;
                editRunAdapter.onRowSelected(editRunViewHolderSegment);
            }

            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Runs the default reset of the row view first, then tells the adapter that the
            // interaction on this row has ended.
            super.clearView(recyclerView, viewHolder);

            if (viewHolder instanceof EditRunViewHolder) {
                final EditRunViewHolder segment = (EditRunViewHolder) viewHolder;
                editRunAdapter.onRowClear(segment);
            }
        }

        /**
         * Callbacks matching the calls this class makes on EditRunAdapter: a move between two
         * adapter positions, and the start and end of a drag or swipe on a row.
         */
        public interface ItemTouchHelperContract {
            void onRowMoved(int fromPositions, int toPositions);

            void onRowSelected(EditRunViewHolder editRunViewHolder);

            void onRowClear(EditRunViewHolder editRunViewHolder);
        }

        /**
         * Actions a row reports to its host; copyRunSegment on long press and requestDrag from the
         * handle are the two this file calls.
         */
        public interface EditRunListener {
            void resetRunInformation();

            void copyRunSegment(RunSegment runSegment);

            void addSegmentDialog(RunSegment runSegment, int position);

            void requestDrag(RecyclerView.ViewHolder viewHolder);
        }

    }

}
