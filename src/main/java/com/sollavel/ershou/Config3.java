package com.sollavel.ershou;

import com.sollavel.liban.Config2;

/**
 * This app's settings. init() must run before anything reads Config2 (ApplicationMB calls it
 * first thing).
 */
public class Config3 extends Config2
{
	/** the app's portal page, derived from HostNameServer by init() */
	public static String HostNamePortal = HostNameServer + "/portal";

	/**
	 * Sets the library settings for this app. The backend's base URL is "http://localhost:8080"
	 * unless the system property "ershou.server" gives another one.
	 */
	public static void init()
	{
		VersionToCheck = 1;
		VersionTypeToCheck = "ershou";
		Email_feedback = "feedback@example.com";
		GridRatio_Default = 64;

		HostNameServer = "http://localhost:8080";
		String server = System.getProperty("ershou.server");
		if(server!=null && server.length()>0){
			HostNameServer = server;
		}
		HostNamePortal = HostNameServer + "/portal";
	}///func end
}///class end
