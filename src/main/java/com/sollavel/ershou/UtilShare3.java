/*
 * Gives the shared sharing utility this app's string resources. The static block sets the four
 * inherited static resource ids once, when the class is first loaded. That happens before any
 * constructor or initInApp_onCreate call, so the parent's setup sees these strings.
 */
package com.sollavel.ershou;

import com.sollavel.liban.UtilShare;

public class UtilShare3 extends UtilShare {

	static 
	{
		System.out.println( "com.sollavel.ershou.UtilShare static block enter");
		resId_shareWeixinChatContent = R.string.shareWeixinChatContent_es;
		resId_shareWeixinChatTitle = R.string.shareWeixinChatTitle_es;
		resId_shareWeixinFriendCircleInfoMessage = R.string.shareWeixinFriendCircleInfoMessage_es;
		resId_shareWeixinFriendCircleTitle = R.string.shareWeixinFriendCircleTitle_es;
		
	}
	
	
	
	public UtilShare3( )
	{
		
	}

		@Override
	 public void initInApp_onCreate() 	{
		 super.initInApp_onCreate(  );
	}//func end
}
