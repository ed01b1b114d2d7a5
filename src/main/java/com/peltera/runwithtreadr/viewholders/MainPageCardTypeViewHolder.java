/*
 * Binds one row of the settings screen's main-page card list and supplies the ItemTouchHelper
 * callback that lets those rows be reordered by dragging. loadFields shows the card's title and
 * active state. A tap on a checked box deactivates the card and removes its row through
 * SettingsActivity. A press on the drag handle asks StartDragListener to start a drag. The nested
 * callback then allows only vertical drags, passes each move to MainPageCardTypeAdapter as a pair
 * of adapter positions, and tells the adapter when a row is picked up and when it is released.
 */
package com.peltera.runwithtreadr.viewholders;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.SettingsActivity;
import com.peltera.runwithtreadr.adapters.MainPageCardTypeAdapter;
import com.peltera.runwithtreadr.data.MainPageCardType;
import com.peltera.runwithtreadr.utils.HapticListner;

public class MainPageCardTypeViewHolder extends RecyclerView.ViewHolder {

    private final String TAG = MainPageCardTypeViewHolder.class.getSimpleName();

    public final View view;
    public MainPageCardType profileCard;
    public CheckBox checkBox;
    public View dragButton;
    public ConstraintLayout constraintLayout;
    public TextView titleTextView;
    private SettingsActivity activity;
    /**
     * Static, so every holder shares one preferences handle and one editor; each bind reassigns
     * both from the "TreadR_Prefs" file.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;

    public MainPageCardTypeViewHolder(View itemView) {
        super(itemView);
        this.view = itemView;
    }

    /**
     * Has to run on every bind, because the click and touch listeners capture this call's card,
     * activity and drag listener. The holder argument is the object handed to the drag listener.
     */
    public void loadFields(final SettingsActivity activity, final MainPageCardTypeViewHolder profileCardTypeViewHolder, final MainPageCardType profileCard, final MainPageCardTypeCallback.StartDragListener startDragListener) {
        this.activity = activity;
        this.profileCard = profileCard;
        sharedPrefs = activity.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();

        constraintLayout = view.findViewById(R.id.main_constraintLayout);

        checkBox = view.findViewById(R.id.checkBox);
        checkBox.setOnTouchListener(new HapticListner());
        checkBox.setChecked(profileCard.isActive());
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an active card reacts. It is marked inactive, its row is removed at the
                // holder's current adapter position, and the activity refreshes the selection.
                // Tapping an inactive card changes no model state here.
                if (profileCard.isActive()) {
                    profileCard.setActive(false);
                    activity.removeMainPageItem(getAdapterPosition());
                    activity.updateMainPageCardSelection();
                }
            }
        });

        titleTextView = view.findViewById(R.id.title_textView);
        titleTextView.setText(profileCard.getTitle());

        dragButton = view.findViewById(R.id.drag_imageButton);
        dragButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The drag starts on the first finger-down on the handle, without waiting for a
                // long press. Returning false leaves the event unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d(TAG, "onTouch: dragButton");
                    startDragListener.mainPageRequestDrag(profileCardTypeViewHolder);
                }
                return false;
            }
        });

    }

    public static class MainPageCardTypeCallback extends ItemTouchHelper.Callback {

        /**
         * Row events: a row picked up, a row released, and a move between two adapter positions.
         */
        public interface ItemTouchHelperContract {
            void onRowSelected(MainPageCardTypeViewHolder profileCardTypeViewHolder);

            void onRowClear(MainPageCardTypeViewHolder profileCardTypeViewHolder);

            void onRowMoved(int from, int to);
        }

        public interface StartDragListener {
            void mainPageRequestDrag(RecyclerView.ViewHolder viewHolder);
        }

        private final MainPageCardTypeAdapter profileCardTypeAdapter;

        public MainPageCardTypeCallback(MainPageCardTypeAdapter profileCardTypeAdapter) {
            this.profileCardTypeAdapter = profileCardTypeAdapter;
        }

        /**
         * A long press anywhere on a row also starts a drag, in addition to the handle.
         */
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
            // Only up and down drags are allowed. Zero swipe flags together with
            // isItemViewSwipeEnabled returning false mean no row can be swiped away, so onSwiped
            // stays empty.
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
            // Returning true tells ItemTouchHelper the move was accepted. For example, dragging
            // the row at position 2 over position 1 calls onRowMoved(2, 1).
            profileCardTypeAdapter.onRowMoved(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            // Any non-idle state, such as dragging, counts as a selection. The idle state that
            // comes on release is handled in clearView instead.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                if (viewHolder instanceof MainPageCardTypeViewHolder) {
                    MainPageCardTypeViewHolder profileCardTypeViewHolder = (MainPageCardTypeViewHolder) viewHolder;
                    profileCardTypeAdapter.onRowSelected(profileCardTypeViewHolder);
                }
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // The superclass call comes first, so ItemTouchHelper resets the row's drag offsets
            // before the adapter is told the row was released.
            super.clearView(recyclerView, viewHolder);
            if (viewHolder instanceof MainPageCardTypeViewHolder) {
                MainPageCardTypeViewHolder profileCardTypeViewHolder = (MainPageCardTypeViewHolder) viewHolder;
                profileCardTypeAdapter.onRowClear(profileCardTypeViewHolder);
            }
        }
    }
}
