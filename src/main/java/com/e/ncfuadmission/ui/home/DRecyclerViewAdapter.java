/*
 * Shows a list of document names in which tapping a name opens that document's href with an
 * ACTION_VIEW intent, leaving the choice of app to the system. onBindViewHolder writes the name as
 * the text and stores the href as the view's tag. The static ViewHolder keeps no reference to the
 * document, so its onClick reads that tag back. Because the tag is rewritten on every bind, a
 * recycled holder opens the document it currently shows.
 */
package com.e.ncfuadmission.ui.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.utils.datamodels.Document;

import java.util.List;

public class DRecyclerViewAdapter extends RecyclerView.Adapter<DRecyclerViewAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final List<Document> mDocumentsList;
    private OnListItemListener onListItemListener;

    public interface OnListItemListener {
        void onListItemClick(int position);
    }

    public DRecyclerViewAdapter(Context context, List<Document> documentsList,
                                OnListItemListener onListItemListener) {
        this.inflater = LayoutInflater.from(context);
        this.mDocumentsList = documentsList;
        this.onListItemListener = onListItemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view to the parent itself.
        View view = inflater.inflate(R.layout.document_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Document document = mDocumentsList.get(position);
        holder.mDocumentsNameView.setText(document.name);
        // The href rides on the tag because the clicked holder has no other way to reach the
        // document.
        holder.mDocumentsNameView.setTag(document.href);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never asks to bind a position from it.
        if (mDocumentsList == null) {
            return 0;
        }
        return mDocumentsList.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final TextView mDocumentsNameView;

        ViewHolder(View view) {
            super(view);
            mDocumentsNameView = itemView.findViewById(R.id.documentsNameView);
            mDocumentsNameView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Relies on the tag set in onBindViewHolder being a String href.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse((String) v.getTag()));
            v.getContext().startActivity(intent);
        }
    }
}
