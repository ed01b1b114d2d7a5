/*
 * Binds each RunImport to an item_run_import row. loadFields gets this adapter as well as the
 * item, so a row can reach back to the adapter. The list holds the same RunImport objects as the
 * caller, so the caller reads the choices from its own list.
 */
package com.peltera.runwithtreadr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.data.RunImport;
import com.peltera.runwithtreadr.viewholders.RunImportViewHolder;

import java.util.List;

/**
 * Rows of runs offered for import, one RunImportViewHolder each. The rows keep the choices in the
 * RunImport flags.
 */
public class RunImportAdapter extends RecyclerView.Adapter<RunImportViewHolder> {

    private final String TAG = "RunImportAdapter";
    private Context context;
    /**
     * Shared with the caller; the size is read live in getItemCount.
     */
    private final List<RunImport> runImportList;

    public RunImportAdapter(Context context, List<RunImport> runImportList) {
        this.context = context;
        this.runImportList = runImportList;
    }

    @Override
    public RunImportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        final View v =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_run_import, parent, false);
        return new RunImportViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RunImportViewHolder holder, int pos) {
        try {
            // Failures while filling a row are printed and caught, so the other rows still bind.
            holder.loadFields(context, this, runImportList.get(pos));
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
        return runImportList.size();
    }
}
