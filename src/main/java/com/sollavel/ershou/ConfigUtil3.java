package com.sollavel.ershou;

import android.content.Context;

import com.sollavel.liban.Config2;

/**
 * The backend addresses this app uses, built from Config2.HostNameServer when asked.
 */
public class ConfigUtil3
{
	public static String getUrlPortal(Context ctx)
	{
		return Config3.HostNamePortal;
	}

	public static String getUrlThingInsert(Context ctx)
	{
		return Config2.HostNameServer + "/thing/insert";
	}

	public static String getUrlThingUpdate(Context ctx)
	{
		return Config2.HostNameServer + "/thing/update";
	}

	public static String getUrlThingDelete(Context ctx)
	{
		return Config2.HostNameServer + "/thing/delete";
	}

	public static String getUrlThingSetExpireTime(Context ctx)
	{
		return Config2.HostNameServer + "/thing/setExpireTime";
	}

	public static String getUrlThingGetItem(Context ctx)
	{
		return Config2.HostNameServer + "/thing/get";
	}

	public static String getUrlThingQueryInGrid(Context ctx)
	{
		return Config2.HostNameServer + "/thing/queryInGrid";
	}

	public static String getUrlThingGetByUser(Context ctx)
	{
		return Config2.HostNameServer + "/thing/getByUser";
	}

	public static String getUrlThingRelate(Context ctx)
	{
		return Config2.HostNameServer + "/thing/relateToUser";
	}
}///class end
