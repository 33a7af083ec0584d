/*
 * Defers a points report: onSucceed hands the stored delta and listener to PointsApi.reportPoints,
 * which sends a positive delta as 0.
 */
package com.ixvator.sdk.offers;

import com.ixvator.sdk.SdkMessageDispatcher;

final class ReportPointsAction extends SdkMessageDispatcher {
    final int delta;
    final OnPointsChangeListener pointsListener;

    ReportPointsAction(int delta, OnPointsChangeListener pointsListener) {
        this.delta = delta;
        this.pointsListener = pointsListener;
    }

    @Override
    protected void onSucceed() {
            PointsApi.reportPoints(delta, pointsListener);
    }
}
