package com.e.ncfuadmission.ui.components.delegateadapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The view holder of every delegate's rows.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Also used bare, around an empty View, for items no delegate accepts.
     */
    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
