package com.bosch.measuringmaster.ui.popover;

/**
 * A page of a {@link MenuPopover}, shown under its title tab.
 */
public interface MenuPopoverItem {

    String getTitle();

    /**
     * Ends typing on the page, e.g. when the popover is closed.
     */
    void endEditing();

    /**
     * @param host the popover the page is shown in
     */
    void setHost(BasePopover host);
}
