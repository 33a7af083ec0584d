package com.ixvator.sdk.offers;

//积分消费监听器
public interface OnSpendPointsListener {

	//扣除成功
    void onSuccess(int points);
  //扣除失败
    void onFail(int points);
    
}
