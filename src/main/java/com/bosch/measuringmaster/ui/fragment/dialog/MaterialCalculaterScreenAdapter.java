/*
 * Supplies the material calculator's pager pages from the selected plan and wall ids. getCount
 * resolves the ids against the project into deduplicated plan and wall lists and derives the page
 * count from their sizes. getItem reads those lists, so it depends on getCount having already run.
 * Page 0 is the overview, except that a single selected plan or wall gets one plan-or-wall page;
 * every other page is a plan-or-wall page given its position.
 */
package com.bosch.measuringmaster.ui.fragment.dialog;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.bosch.measuringmaster.model.PlanModel;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.WallModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter for the material calculator: an overview page followed by one page per selected plan or wall.
 */
public class MaterialCalculaterScreenAdapter extends FragmentStatePagerAdapter {

    /**
     * Raw id lists from the caller, passed unchanged into every page's arguments.
     */
    private ArrayList<String> plansList;
    private ArrayList<String> wallsList;
    /**
     * Resolved models, rebuilt on every getCount call; only their sizes are used afterwards.
     */
    private List<PlanModel> planList;
    private List<WallModel> wallList;
    private PlanModel planModel;
    private WallModel wallModel;
    private ProjectModel currentProject;

    public MaterialCalculaterScreenAdapter(FragmentManager fm, ArrayList<String> plansList, ArrayList<String> wallsList,
            ProjectModel currentProject) {
        super(fm);
        this.plansList = plansList;
        this.wallsList=wallsList;
        this.currentProject = currentProject;
    }

    /**
     * Rebuilds the model lists on each call, skipping null or empty ids and duplicates. For
     * example, 2 plans and 1 wall give 1 + 3 = 4 pages, 1 plan alone gives 1, and nothing selected
     * gives 1.
     */
    @Override
    public int getCount() {
        if (currentProject != null) {
            // Loops through plan list
            planList = new ArrayList<>();
            if (planList != null && planList.size() == 0) {
                planList.clear();
            }
            for (String planId : plansList) {

                if (planId != null && !planId.isEmpty()) {
                    planModel = currentProject.getPlanById(planId);
                }
                if (planModel != null) {
                    if (planList != null && !planList.contains(planModel)) {
                        planList.add(planModel);
                    }
                }

            }

            // Loops through wall list
            wallList = new ArrayList<>();
            if (wallList != null && wallList.size() == 0) {
                wallList.clear();
            }
            for (String wallId : wallsList) {

                if (wallId != null && !wallId.isEmpty()) {
                    wallModel = currentProject.getWallById(wallId);
                }
                if (wallModel != null) {
                    if (wallList != null && !wallList.contains(wallModel)) {
                        wallList.add(wallModel);
                    }
                }

            }
        }
        // A single plan or a single wall gets no overview page
        if (wallList.size() == 1 && planList.size() == 0)
        	return 1;
        else if (planList.size()==1 && wallList.size()==0)
        	return 1;
        else
        	return 1 + (planList.size() + wallList.size());
    }

    @Override
    public Fragment getItem(int position) {
        Fragment planWallFragment;
        Bundle args;
        int sectionNumber = position;
        // Read before getCount runs in this method, so it reflects the lists from the previous
        // getCount call.
        int totalPlanWalls = planList.size();
        // For a single plan or wall, page 0 is a plan-or-wall page instead of the overview.
        if (getCount() == 1) {
        	planWallFragment = new MaterialCalcPlanOrWallFragment();
	        args = new Bundle();
	        args.putStringArrayList(MaterialCalculaterOverviewFragment.ARG_PLANLIST, plansList);
	        args.putStringArrayList(MaterialCalculaterOverviewFragment.ARG_WALLLIST, wallsList);
	        args.putInt(MaterialCalculaterOverviewFragment.index, sectionNumber);
	        // Each plan-or-wall page gets its position under the section key and the number of
	        // resolved plans under plan_number.
	        args.putInt("plan_number", totalPlanWalls);
	        planWallFragment.setArguments(args);
	    	
        }
        else {
	        if (sectionNumber == 0) {
	            // The overview page receives only the two id lists.
	            planWallFragment = new MaterialCalculaterOverviewFragment();
	            args = new Bundle();
	            args.putStringArrayList(MaterialCalculaterOverviewFragment.ARG_PLANLIST, plansList);
	            args.putStringArrayList(MaterialCalculaterOverviewFragment.ARG_WALLLIST, wallsList);
	            planWallFragment.setArguments(args);
	
	        } else {
	            planWallFragment = new MaterialCalcPlanOrWallFragment();
	            args = new Bundle();
	            args.putStringArrayList(MaterialCalculaterOverviewFragment.ARG_PLANLIST, plansList);
	            args.putStringArrayList(MaterialCalculaterOverviewFragment.ARG_WALLLIST, wallsList);
	            args.putInt(MaterialCalculaterOverviewFragment.index, sectionNumber);
	            args.putInt("plan_number", totalPlanWalls);
	            planWallFragment.setArguments(args);
	
	        }
        }
        return planWallFragment;
    }

    /**
     * Returning POSITION_NONE makes the pager treat every page as changed after
     * notifyDataSetChanged, so all pages are rebuilt with fresh arguments.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
