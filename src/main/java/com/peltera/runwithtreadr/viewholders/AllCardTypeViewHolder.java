/*
 * Shows one selectable card type in the settings list and lets the user reorder the list by
 * dragging. loadFields binds the card's title and wires its checkbox to flip the card's active
 * flag. The nested AllCardTypeCallback plugs into an ItemTouchHelper, where a long press starts a
 * vertical drag. Each move passes the source and target adapter positions to the adapter's
 * onRowMoved. The adapter gets the dragged holder through onRowSelected when the drag starts and
 * through onRowClear when it ends. Swiping is turned off.
 */
package com.peltera.runwithtreadr.viewholders;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.SettingsActivity;
import com.peltera.runwithtreadr.adapters.AllCardTypeAdapter;
import com.peltera.runwithtreadr.data.AllCardType;
import com.peltera.runwithtreadr.utils.HapticListner;

public class AllCardTypeViewHolder extends RecyclerView.ViewHolder  {

    private final String TAG = AllCardTypeViewHolder.class.getSimpleName();
    public final View view;

    private SettingsActivity activity;
    /**
     * Static, so all holders share one preferences handle and editor, and each bind reassigns
     * them.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;

    public AllCardType profileCard;
    public ConstraintLayout constraintLayout;
    public TextView titleTextView;
    public CheckBox checkBox;

    public AllCardTypeViewHolder(View itemView) {
        super(itemView);

        this.view = itemView;
    }

    public void loadFields(SettingsActivity activity, final AllCardTypeViewHolder viewHolder, final AllCardType profileCard, final AllCardTypeCallback.StartDragListener dragListener) {

        this.activity = activity;
        // Kept so the click listener below can change this card's active flag in place.
        this.profileCard = profileCard;

        sharedPrefs = activity.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();

        constraintLayout = view.findViewById(R.id.main_constraintLayout);

        checkBox = view.findViewById(R.id.checkBox);
        checkBox.setOnTouchListener(new HapticListner());

        // Initial box state comes from the card's active flag.
        checkBox.setChecked(profileCard.isActive());
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model drives the box: a click flips the card's active flag and then forces
                // the checkbox to match it, so box and card stay in step whatever the box's own
                // toggle did.
                if (profileCard.isActive()) {
                    profileCard.setActive(false);
                    checkBox.setChecked(false);
                } else {
                    profileCard.setActive(true);
                    checkBox.setChecked(true);
                }
            }
        });

        titleTextView = view.findViewById(R.id.title_textView);
        titleTextView.setText(profileCard.getTitle());

    }

    /**
     * Drag rules for the card list: a long press starts a drag, rows move only up or down, and
     * every change is forwarded to the AllCardTypeAdapter passed in.
     */
    public static class AllCardTypeCallback  extends ItemTouchHelper.Callback {

        private final AllCardTypeAdapter profileCardTypeAdapter;

        public AllCardTypeCallback(AllCardTypeAdapter profileCardTypeAdapter) {
            this.profileCardTypeAdapter = profileCardTypeAdapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            // No swipe directions are passed, matching isItemViewSwipeEnabled returning false.
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Hands the adapter positions of the dragged row and the row it moved over; returning
            // true tells ItemTouchHelper the move was accepted.
            profileCardTypeAdapter.onRowMoved(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // We only want the active item
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                // The instanceof check guards the cast, so any other holder type is ignored here.
                if (viewHolder instanceof AllCardTypeViewHolder) {
                    AllCardTypeViewHolder allCardViewHolder = (AllCardTypeViewHolder) viewHolder;
                    profileCardTypeAdapter.onRowSelected(allCardViewHolder);
                }
            }
            // The superclass call runs after the adapter is notified, in both active and idle
            // states.
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);

            // Runs once the user's interaction with the row is over and its animation has
            // finished, so onRowClear marks the end of a drag.
            if (viewHolder instanceof AllCardTypeViewHolder) {
                AllCardTypeViewHolder allCardViewHolder = (AllCardTypeViewHolder) viewHolder;
                profileCardTypeAdapter.onRowClear(allCardViewHolder);
            }
        }

        /**
         * Left empty because swiping is disabled.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {

        }

        /**
         * Lets a host start a drag on a given holder from code.
         */
        public interface StartDragListener {
            void mainPageRequestDrag(RecyclerView.ViewHolder viewHolder);
        }

        /**
         * Declares the same three hooks this callback calls on its adapter: a move with two
         * adapter positions, and selection and clear with the dragged holder.
         */
        public interface ItemTouchHelperContract {
            void onRowMoved(int source, int target);
            void onRowSelected(AllCardTypeViewHolder viewHolder);
            void onRowClear(AllCardTypeViewHolder viewHolder);
        }

    }
}
