/*
 * Binds each PromoCode to an item_promo_code row through PromoCodeViewHolder.loadFields. That call
 * gets the context and the OnPromoCodeListener, so the row's button can hand back its own
 * PromoCode. The list is shared with the caller and read by position.
 */
package com.peltera.runwithtreadr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.data.PromoCode;
import com.peltera.runwithtreadr.viewholders.PromoCodeViewHolder;

import java.util.List;

/**
 * The promo codes of the promo code dialog; a row's redeem button reports its code to the listener.
 */
public class PromoCodeAdapter extends RecyclerView.Adapter<PromoCodeViewHolder> {

    private final String TAG = "PromoCodeAdapter";
    private Context context;
    /**
     * Kept by reference: the caller's later changes show only after a notify call on this adapter.
     */
    private final List<PromoCode> promoCodeList;
    private OnPromoCodeListener listener;

    public interface OnPromoCodeListener {
        /**
         * Receives the PromoCode of the row whose button was tapped.
         */
        void onRedeem(PromoCode promoCode);
    }

    public PromoCodeAdapter(Context context, List<PromoCode> promoCodeList, OnPromoCodeListener listener) {
        this.context = context;
        this.promoCodeList = promoCodeList;
        this.listener = listener;
    }

    @Override
    public PromoCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        final View v =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promo_code, parent, false);
        return new PromoCodeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PromoCodeViewHolder holder, int pos) {
        try {
            // A bad position, a null value or any other failure is printed, and the row stays as
            // loadFields left it.
            holder.loadFields(context, promoCodeList.get(pos), listener);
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
        return promoCodeList.size();
    }
}
