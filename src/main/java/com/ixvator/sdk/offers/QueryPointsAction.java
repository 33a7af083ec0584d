/*
 * Defers a balance query: onSucceed runs PointsApi.queryRemainPoints with the stored value and
 * stores the packed result, a balance or a negative error code, in SsjjOffersManager.lastResult.
 */
package com.ixvator.sdk.offers;

import com.ixvator.sdk.SdkMessageDispatcher;

final class QueryPointsAction extends SdkMessageDispatcher {
    final int type;

    QueryPointsAction(int type) {
        this.type = type;
    }

    @Override
    protected void onSucceed() {
            SsjjOffersManager.lastResult = PointsApi.queryRemainPoints(type);
    }
}
