// Stand-in for the Baidu location SDK's LocationClientOption: how LocationClient locates (GPS
// on or not, coordinate type, interval between fixes in ms, address wanted or not).
package com.baidu.location;

public class LocationClientOption {
	boolean mOpenGps = false;
	String mCoorType = "gcj02";
	int mScanSpan = 0;
	boolean mIsNeedAddress = false;

	public LocationClientOption() {
	}

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	/** Taken and ignored: the stand-in hands on the device's coordinates unchanged. */
	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}
}
