package com.sollavel.liban;

/**
 * App-wide settings of the library. The app's Config3.init() fills them in at start-up.
 */
public class Config2
{
	/** version number of this build, sent with every request */
	public static int VersionToCheck = 0;
	/** which app the version number belongs to */
	public static String VersionTypeToCheck = "";
	public static String Email_feedback = "";
	/** grid ratio (cells per degree) used until the user or the server changes it */
	public static int GridRatio_Default = 64;
	/** base URL of the backend, no trailing slash */
	public static String HostNameServer = "http://localhost:8080";
}///class end
