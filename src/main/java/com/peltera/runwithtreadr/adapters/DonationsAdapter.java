/*
 * Binds each Donation to a DonationViewHolder and hands the context, the donation and the listener
 * to the holder's loadFields. The adapter itself never calls onDonate.
 */
package com.peltera.runwithtreadr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.data.Donation;
import com.peltera.runwithtreadr.viewholders.DonationViewHolder;

import java.util.ArrayList;

/**
 * Lists the donation options of DonateActivity. The list is kept by reference.
 */
public class DonationsAdapter extends RecyclerView.Adapter<DonationViewHolder> {

    private final String TAG = "DonationsAdapter";
    private Context context;
    /**
     * Held by reference, so getItemCount reads the current size of the caller's list each time.
     */
    private ArrayList<Donation> donationList;
    private OnDonationListener listener;

    /**
     * Told when the user taps the donate button of a row.
     */
    public interface OnDonationListener {
        void onDonate(Donation donation);
    }

    public DonationsAdapter(Context context, ArrayList<Donation> donationList, OnDonationListener listener) {
        this.context = context;
        this.donationList = donationList;
        this.listener = listener;
    }

    @Override
    public DonationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_donation, parent, false);
        return new DonationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DonationViewHolder holder, int position) {
        try {
            // The holder receives the listener for this row along with its donation.
            holder.loadFields(context, donationList.get(position), listener);
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return donationList.size();
    }
}
