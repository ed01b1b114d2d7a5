/*
 * Binds each ProfileCardType to an item_profile_card_type row and takes the drag callbacks for
 * them. loadFields hands each row the activity, the holder itself and the start-drag listener, so
 * the row can begin a drag. During the drag onRowMoved shifts one element per step, and onRowClear
 * ends it.
 */
package com.peltera.runwithtreadr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.SettingsActivity;
import com.peltera.runwithtreadr.data.ProfileCardType;
import com.peltera.runwithtreadr.viewholders.ProfileCardTypeViewHolder;

import java.util.ArrayList;

/**
 * Settings list of the cards shown on the profile page, in their order. A drag reorders the list and
 * its release saves the new order through SettingsActivity.updateProfileCardSelection.
 */
public class ProfileCardTypeAdapter extends RecyclerView.Adapter<ProfileCardTypeViewHolder> implements ProfileCardTypeViewHolder.ProfileCardTypeCallback.ItemTouchHelperContract {

    private final String TAG = "ProfileCardTypeAdapter";
    private Context context;
    private SettingsActivity activity;
    /**
     * The caller's list itself, not a copy, so drags reorder the activity's list as well.
     */
    private final ArrayList<ProfileCardType> cardTypeArrayList;
    private ProfileCardTypeViewHolder.ProfileCardTypeCallback.StartDragListener startDragListener;

    public ProfileCardTypeAdapter(Context context, SettingsActivity activity, ArrayList<ProfileCardType> cardTypeArrayList, ProfileCardTypeViewHolder.ProfileCardTypeCallback.StartDragListener startDragListener) {
        this.context = context;
        this.activity = activity;
        this.cardTypeArrayList = cardTypeArrayList;
        this.startDragListener = startDragListener;
    }

    @Override
    public ProfileCardTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        final View v =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_card_type, parent, false);
        return new ProfileCardTypeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ProfileCardTypeViewHolder holder, int pos) {
        try {
            // Exceptions from filling a row are printed and caught, so binding continues for other
            // rows.
            holder.loadFields(activity, holder, cardTypeArrayList.get(pos), startDragListener);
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
        return cardTypeArrayList.size();
    }

    @Override
    public void onRowMoved(int from, int to) {
        // remove hands back the element for add: moving from 2 to 0 in [A, B, C] gives [A, B],
        // then [C, A, B].
        cardTypeArrayList.add(to, cardTypeArrayList.remove(from));
        // Reports a single move, so RecyclerView animates the row without rebinding the rest.
        notifyItemMoved(from, to);
    }

    @Override
    public void onRowSelected(ProfileCardTypeViewHolder viewHolder) {
        viewHolder.view.setAlpha(0.7f);
    }

    @Override
    public void onRowClear(ProfileCardTypeViewHolder viewHolder) {
        viewHolder.view.setAlpha(1f);
        // Runs only when the drag is released, after the alpha reset, so the order is saved once
        // rather than on every step.
        activity.updateProfileCardSelection();
    }
}
