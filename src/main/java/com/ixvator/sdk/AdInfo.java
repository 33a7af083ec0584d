/*
 * Holds one ad item, its list position and the image file's cache path.
 */
package com.ixvator.sdk;

/**
 * 广告条目及其图片的缓存路径
 */
public class AdInfo {
    int index = 0;
    AdsItem adsItem;
    String cachePath = null;

    /**
     * 构造方法
     */
    public AdInfo() {

    }
}
