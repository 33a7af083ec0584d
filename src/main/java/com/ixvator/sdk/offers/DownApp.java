/*
 * Holds one app-download record: identifiers, package and download details, save path and size,
 * status and error info, ad type, token, and run-time counters.
 */
package com.ixvator.sdk.offers;

public class DownApp {
	// 游戏ID
	public int aid;
	// 游戏网络ID
	public String gameId;
	// 游戏名字
	public String appName;
	public String packageName;
	// 下载链接
	public String downloadUrl;
	// 保存路径
	public String savePath;
	public int totalSize;

	public int status;
	public int errorCode = 0;
	public String extra = null;
	// 广告类型
	public int adType;

	public String token;
	
	public int runTime = 0;
	
	public int requiredRunTime = 2;
	
	@Override
	public String toString() {
		// Leaves out totalSize, errorCode, extra, runTime and requiredRunTime, so log lines show
		// identity and status only.
		return "DownApp [aid=" + aid + ", gameId=" + gameId + ", appName="
				+ appName + ", packageName=" + packageName + ", downloadUrl="
				+ downloadUrl + ", savePath=" + savePath + ", status=" + status
				+ ", adType=" + adType + ", token=" + token + "]";
	}

}
