/*
 * Lazily creates one shared instance whose constructor loads the thing-type metadata file; later
 * calls reuse it and ignore the context they pass.
 */
package com.sollavel.ershou;

import android.content.Context;

import com.sollavel.liban.UtilMetaData;

public class ManagerMetaData {
	public final static String MetaDataFileNameForThingType="thing_type_metadata.txt";
	public UtilMetaData UtilMetaDataForThingType = new UtilMetaData(MetaDataFileNameForThingType);
	static ManagerMetaData instance = null;
	private ManagerMetaData(Context ctx){
		UtilMetaDataForThingType.initData(ctx);
	}
	public static ManagerMetaData getInstance(Context ctx){
		if(instance==null){
			instance = new ManagerMetaData(ctx);
		}
		return instance;
	}
	public static UtilMetaData getUtilMetaDataForThingType(Context ctx){
		return getInstance(ctx).UtilMetaDataForThingType;
	}
}
