/*
 * Defers a points change: the delta and listener given here are handed to PointsApi.addPoints when
 * onSucceed runs, so a positive delta ends in onFail(5) rather than a request.
 */
package com.ixvator.sdk.offers;

import com.ixvator.sdk.SdkMessageDispatcher;

final class AddPointsAction extends SdkMessageDispatcher {
    final int delta;
    final OnPointsChangeListener pointsListener;

    AddPointsAction(int delta, OnPointsChangeListener pointsListener) {
        this.delta = delta;
        this.pointsListener = pointsListener;
    }

    @Override
    protected void onSucceed() {
        PointsApi.addPoints(delta, pointsListener);
    }
}
