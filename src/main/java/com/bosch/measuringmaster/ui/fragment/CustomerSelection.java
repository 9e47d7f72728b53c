package com.bosch.measuringmaster.ui.fragment;

/**
 * The navigation of the selected project on tablets, always shown beside the part picked.
 */
public class CustomerSelection extends NavigationDrawerFragment {
}
