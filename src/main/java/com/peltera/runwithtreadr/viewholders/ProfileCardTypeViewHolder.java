/*
 * Binds a ProfileCardType to one row of a settings list, showing its title and active state,
 * letting the user deactivate it by unchecking the box, and starting a drag from the handle. The
 * nested callback plugs into ItemTouchHelper, allows vertical drags only, and forwards each move,
 * selection and release to ProfileCardTypeAdapter. loadFields must run on every bind before any
 * listener fires, because the listeners capture the activity, card, holder and drag listener
 * passed to that call.
 */
package com.peltera.runwithtreadr.viewholders;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.SettingsActivity;
import com.peltera.runwithtreadr.adapters.ProfileCardTypeAdapter;
import com.peltera.runwithtreadr.data.ProfileCardType;
import com.peltera.runwithtreadr.utils.HapticListner;

public class ProfileCardTypeViewHolder extends RecyclerView.ViewHolder {

    private final String TAG = "ProfileCardTypeViewHolder";

    public final View view;
    public ConstraintLayout constraintLayout;
    public TextView titleTextView;
    public CheckBox checkBox;
    public View dragButton;
    /**
     * The card from the most recent loadFields call; a recycled holder replaces it on each bind.
     */
    public ProfileCardType profileCard;

    /**
     * Static, so every instance shares one preferences handle and editor, and each loadFields call
     * reassigns both.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;
    private SettingsActivity activity;

    /**
     * Stores only the root view; the child views are looked up again in loadFields on every bind.
     */
    public ProfileCardTypeViewHolder (View view) {
        super(view);
        this.view = view;
    }

    /**
     * Loads all the fields from the profileCard to the row
     *
     * @param profileCard   ProfileCardType with the values to be displayed
     */

    public void loadFields(SettingsActivity activity, final ProfileCardTypeViewHolder viewHolder, final ProfileCardType profileCard, final ProfileCardTypeCallback.StartDragListener startDragListener) {
        this.activity = activity;
        this.profileCard = profileCard;

        // Opens the private "TreadR_Prefs" file, the same file name the other holders here use.
        sharedPrefs = activity.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();

        // Main View
        this.constraintLayout = view.findViewById(R.id.main_constraintLayout);

        // Checkbox
        this.checkBox = view.findViewById(R.id.checkBox);
        this.checkBox.setOnTouchListener(new HapticListner());
        this.checkBox.setChecked(profileCard.isActive());
        this.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a card that is currently active reacts: it is marked inactive, and the
                // activity is given the row's position and asked to refresh the selection. Tapping
                // an inactive card changes only the CheckBox's own checked state and leaves the
                // model untouched.
                if (profileCard.isActive()) {
                    profileCard.setActive(false);
                    // The position is read when the tap happens, not at bind time, so it reflects
                    // any drags made since the row was bound.
                    activity.removeProfileItem(getAdapterPosition());
                    activity.updateProfileCardSelection();
                }

            }
        });

        // Title TextView
        this.titleTextView = view.findViewById(R.id.title_textView);
        this.titleTextView.setText(profileCard.getTitle());

        // Drag Button
        this.dragButton = view.findViewById(R.id.drag_imageButton);

        this.dragButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The drag request is made on finger-down instead of waiting for a long press, and
                // it passes the holder given to loadFields. Returning false leaves the event
                // unconsumed, so the handle still receives the rest of the gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d(TAG, "onTouch: dragButton");
                    startDragListener.profileRequestDrag(viewHolder);
                }
                return false;
            }
        });
    }

    /**
     * Connects ItemTouchHelper gestures to the adapter; construct it with the same adapter that
     * backs the list being reordered.
     */
    public static class ProfileCardTypeCallback extends ItemTouchHelper.Callback {
        private final ProfileCardTypeAdapter profileCardTypeAdapter;

        public ProfileCardTypeCallback(ProfileCardTypeAdapter profileCardTypeAdapter) {
            this.profileCardTypeAdapter = profileCardTypeAdapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            // Swiping is off, so onSwiped below is not reached through swipe gestures.
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only up and down drags are allowed; the swipe flags are 0.
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // During a drag this runs once per step with the source and target positions.
            // Returning true tells ItemTouchHelper the move was applied, so it keeps tracking the
            // row from its new position.
            profileCardTypeAdapter.onRowMoved(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Any non-idle state, such as dragging, marks the row selected in the adapter. The
            // idle state only reaches super, and the release is handled in clearView.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                if (viewHolder instanceof ProfileCardTypeViewHolder) {
                    ProfileCardTypeViewHolder myViewHolder = (ProfileCardTypeViewHolder) viewHolder;
                    profileCardTypeAdapter.onRowSelected(myViewHolder);
                }

            }

            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);

            // Runs when the interaction ends, after super has reset the row's drawing state, so
            // the adapter can restore the row.
            if (viewHolder instanceof ProfileCardTypeViewHolder) {
                ProfileCardTypeViewHolder myViewHolder = (ProfileCardTypeViewHolder) viewHolder;
                profileCardTypeAdapter.onRowClear(myViewHolder);
            }
        }

        /**
         * Row events matching the three calls this callback makes on the adapter.
         */
        public interface ItemTouchHelperContract {
            void onRowMoved(int fromPosition, int toPosition);

            void onRowSelected(ProfileCardTypeViewHolder viewHolder);

            void onRowClear(ProfileCardTypeViewHolder viewHolder);
        }

        /**
         * Invoked by the drag handle's touch listener with the row that should start dragging.
         */
        public interface StartDragListener {
            void profileRequestDrag(RecyclerView.ViewHolder viewHolder);


        }
    }

}
