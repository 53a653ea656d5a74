package com.elvetro.offerwall;

import java.util.List;

/**
 * Callback notified of rewards and of the dialog closing.
 *
 */
public interface OfferwallCallback {
    /**
     *  Called when the rewards have been obtained.
     * @param result					A list of rewards
     */
    public void getRewardFinished(List<Reward> result);

    /**
     *  Called when the dialog box is closed.
     */
    public void dialogClosed();
}
