package com.bosch.measuringmaster.ui.fragment;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.model.ThermoModel;

/**
 * Details panel of a thermo measuring on tablets: project, name (edited and saved here), last
 * change, and the button to take the picture again. The buttons are also reported to the click
 * listener, after the panel has handled them.
 */
public class ThermoDetailsFragment extends BasePictureDetailsFragment<ThermoModel> {

    public static ThermoDetailsFragment newInstance() {
        return new ThermoDetailsFragment();
    }

    @Override
    protected int getTitle() {
        return R.string.thermo_measuring;
    }

    @Override
    protected void store(ProjectModel project, ThermoModel thermo) {
        MeasuringMasterApp.getProjectManager(getActivity()).saveThermoModel(project, thermo);
    }
}
