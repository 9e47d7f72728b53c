package com.bosch.measuringmaster.ui.gesturehandling;

/**
 * Interface for touch enabled views which want to be informed about a touch beginning
 */
public interface IUserTouchEnabled {
    /**
     * Called as a touch begins; the flag reports whether touch input is enabled.
     */
    public void delegateOnTouchStarted(boolean touchEnabled) ;
}
