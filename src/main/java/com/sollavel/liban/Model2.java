/*
 * Plain data holders: the fields common to backend records, and the local user that
 * UtilLocalStoredConfig reads and writes, where loginState 0 means logged out.
 */
package com.sollavel.liban;

public class Model2
{
	/**
	 * Fields every record from the backend has: its id, its creation time in microseconds, and
	 * the deleted flag (0 or 1).
	 */
	public static class MongoBaseStruct
	{
		public long MgIdLong;
		public long CrtAt;
		public int IsDeleted;
	}///struct end

	/**
	 * The user logged in on this device, as stored locally. saveTimeInMilliSec is when it was
	 * stored.
	 */
	public static class LocalUserInfo
	{
		public long UserId;
		public String Mobile;
		public String RelateWay;
		public int loginState;
		public long saveTimeInMilliSec;
	}///struct end
}///class end
