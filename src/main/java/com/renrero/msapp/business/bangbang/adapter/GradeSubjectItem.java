/*
 * A compound view that lets the user pick one grade and one subject from two grids, each backed by
 * a GradeAdapter. bindData loads both string arrays from resources and preselects the grade that
 * matches the given text. Tapping a grid item only moves that grid's highlight. The submit button
 * then passes the two highlighted strings to OnSelectCallback. bindData must run before submit is
 * pressed, because submit reads both lists by the adapters' selected positions.
 */
package com.renrero.msapp.business.bangbang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.renrero.msapp.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * @ClassName: GradeSubjectItem
 * @Description: select grade and subject
 * 
 */

public class GradeSubjectItem extends LinearLayout {
    /**
     * Both lists are filled by bindData, and their indexes line up with the adapters' positions.
     */
    private ArrayList<String> mGradeArr;
    private ArrayList<String> mSubjectArr;
    private OnSelectCallback mOnSelectCallback;

    private GradeAdapter mGradeAdapter;
    private GradeAdapter mSubjectAdapter;


    public GradeSubjectItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_grade_subject, this);
        // Registering a click listener makes the layout clickable, so taps on its empty areas are
        // consumed here rather than reaching views behind it.
        setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            }
        });
        findViewById(R.id.item_grade_subject_submit).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                if (mOnSelectCallback != null) {
                    // Both lookups use the adapters' highlighted positions. A subject that was
                    // never tapped resolves to the first subject, because the selection defaults
                    // to 0.
                    mOnSelectCallback.onSelected(mGradeArr.get(mGradeAdapter.getSelectedPos()),
                            mSubjectArr.get(mSubjectAdapter.getSelectedPos()));
                }
            }
        });

        mGradeAdapter = new GradeAdapter(getContext());
        GridView gradeGridview = ((GridView) findViewById(R.id.item_grade_subject_grade));
        gradeGridview.setOnItemClickListener(new GradeOnItemClickListener());
        // The transparent selector leaves the text color from GradeAdapter as the only selection
        // cue.
        gradeGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gradeGridview.setAdapter(mGradeAdapter);

        mSubjectAdapter = new GradeAdapter(getContext());
        GridView subjectGridview = ((GridView) findViewById(R.id.item_grade_subject_subject));
        subjectGridview.setOnItemClickListener(new SubjectOnItemClickListener());
        subjectGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        subjectGridview.setAdapter(mSubjectAdapter);

    }
    
    public void setSelectCallback(OnSelectCallback callback) {
        mOnSelectCallback = callback;
    }

    public void bindData(int gradeArrResId, int subjectArrResId, String grade) {
        mGradeArr = new ArrayList<String>();
        mSubjectArr = new ArrayList<String>();
        mGradeArr.addAll(Arrays.asList(getResources().getStringArray(gradeArrResId)));
        mSubjectArr.addAll(Arrays.asList(getResources().getStringArray(subjectArrResId)));
        
        // The grade is matched by exact text. For example, with grades {A, B, C} and grade "B",
        // position 1 is highlighted. An empty grade or no match keeps the previous position, which
        // is 0 at first.
        if (!TextUtils.isEmpty(grade)) {
            for (int i = 0; i < mGradeArr.size(); i++) {
                if (grade.equals(mGradeArr.get(i))) {
                    mGradeAdapter.setSelectedPos(i);
                    break;
                }
            }
        }
        
        // The subject selection is not reset here, so a rebind keeps the previous subject index.
        mGradeAdapter.updateData(mGradeArr);
        mSubjectAdapter.updateData(mSubjectArr);
    }
    
    /**
     * Changes only the grade highlight; nothing is reported until submit is pressed.
     */
    private class GradeOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The refresh recolors both the old and the new item.
            mGradeAdapter.setSelectedPos(position);
            mGradeAdapter.notifyDataSetChanged();
        }
    }
    
    private class SubjectOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Highlights the tapped subject and redraws the grid so the old highlight is cleared.
            mSubjectAdapter.setSelectedPos(position);
            mSubjectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives the chosen texts themselves, not their positions.
     */
    public interface OnSelectCallback {
        public abstract void onSelected(String grade, String subject);
    }
}
