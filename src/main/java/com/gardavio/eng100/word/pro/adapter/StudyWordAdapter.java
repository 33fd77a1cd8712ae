/*
 * Declares a RecyclerView adapter for study-word rows, with a holder that only wraps its item
 * view. Creation inflates item_study_word, and binding goes through bindStudyWord, which sets
 * nothing.
 */
package com.gardavio.eng100.word.pro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.word.R;

public class StudyWordAdapter extends RecyclerView.Adapter {


    @NonNull
    @Override
    public StudyWordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createStudyWordViewHolder(parent,viewType);
    }

    @NonNull
    public StudyWordViewHolder createStudyWordViewHolder(@NonNull ViewGroup parent, int viewType){
        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_study_word,parent,false);
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StudyWordViewHolder studyWordViewHolder = (StudyWordViewHolder) holder;
        bindStudyWord(studyWordViewHolder,position);
    }

    public void bindStudyWord(@NonNull StudyWordViewHolder holder , int position){

    }

    /**
     * With zero items, the RecyclerView never asks this adapter to create or bind a row.
     */
    @Override
    public int getItemCount() {
        return 0;
    }

    class StudyWordViewHolder extends RecyclerView.ViewHolder {

        public StudyWordViewHolder(View itemView) {
            super(itemView);
        }
    }
}
