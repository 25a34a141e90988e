/*
 * RecyclerView adapter over a caller-supplied list of AchievementResult; each row shows the
 * entry's achievement name and the number of its image paths. addAchievement and removeAchievement
 * change that same list and send the matching notifications. getAchievementResultArrayList hands
 * the list back, so the adapter and the caller share one list object.
 */
package com.e.ncfuadmission.ui.statements;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;

import java.util.ArrayList;

public class AchievementRecyclerViewAdapter extends RecyclerView.Adapter<AchievementRecyclerViewAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<AchievementResult> achievementResultArrayList;
    private Activity activity;

    public AchievementRecyclerViewAdapter(Activity activity, ArrayList<AchievementResult> achievementResultArrayList) {
        // The inflater is built once from the activity and reused for every row.
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.achievementResultArrayList = achievementResultArrayList;
    }

    public Context getContext() {
        return activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.application_achievement_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AchievementResult data = achievementResultArrayList.get(position);
        holder.achievement.setText(data.achievement.Name);
        // For an entry with two paths this builds the image_count string, a space and 2. Both
        // imagePathArray and achievement must be non-null, or binding throws.
        holder.imageCount.setText(activity.getString(R.string.image_count) + " " + data.imagePathArray.size());
    }

    @Override
    public int getItemCount() {
        // The list is dereferenced directly, so the constructor must receive a non-null list.
        return achievementResultArrayList.size();
    }

    public void removeAchievement(int position) {
        // position must lie in 0..size-1, or ArrayList.remove throws IndexOutOfBoundsException.
        // The targeted removal notice is followed by a full data-set refresh, which rebinds every
        // row.
        achievementResultArrayList.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    public void addAchievement(AchievementResult achievementResult) {
        achievementResultArrayList.add(achievementResult);
        // The entry is appended, so its position is the new size minus one.
        notifyItemInserted(achievementResultArrayList.size() - 1);
    }

    public ArrayList<AchievementResult> getAchievementResultArrayList() {
        return this.achievementResultArrayList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView achievement;
        TextView imageCount;
        RelativeLayout mViewBackgroundLeft;
        LinearLayout mViewForeground;

        ViewHolder(View itemView) {
            super(itemView);
            this.achievement = itemView.findViewById(R.id.name);
            this.imageCount = itemView.findViewById(R.id.count);
            this.mViewBackgroundLeft = itemView.findViewById(R.id.achievement_view_background_left);
            this.mViewForeground = itemView.findViewById(R.id.achievement_view_foreground);
        }
    }
}
