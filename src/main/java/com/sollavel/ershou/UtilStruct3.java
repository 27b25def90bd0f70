/*
 * Plain mutable record of the search filter for things. UtilLocalStoredConfig3 fills and saves it
 * field by field.
 */
package com.sollavel.ershou;

public class UtilStruct3 
{

	public  static class SearchSetting_thing
	{
		public   String TypePath;
		public String  Title;
		public  String keyword;
		
		
		public   int SaleRent;
		public   long PriceMin;
		public   int IncludePriceMin;
		public   long PriceMax;
		public   int IncludePriceMax;
		
		public   int onlyHaveInvoice;
		public   int OldLevelMin;
		public   int IncludeOldLevelMin;
		public   int OldLevelMax;
		public   int IncludeOldLevelMax;
		/**
		 * RelateWay has no key in UtilLocalStoredConfig3, so it stays null after
		 * get_SearchSetting_thing.
		 */
		public String RelateWay;
		
		public   int   onlyHaveOriginBox;
		
		public  int   onlyNotExpire;
		public  long  ExpireTimeMin;
		public   int  IncludeExpireTimeMin;
		public  long  ExpireTimeMax;
		public  int  IncludeExpireTimeMax;
		
		
	}///struct end

	
}///class end
