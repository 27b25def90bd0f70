package com.sollavel.liban;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;

public class Const2
{
	/** map marker for a place that is still valid */
	public static BitmapDescriptor BitmapDescriptorPlaceValid = BitmapDescriptorFactory.fromResource(R.drawable.icon_place_valid);
}///class end
