/*
 * Plugs this app's UtilShare3 into the shared library's third-party setup.
 */
package com.sollavel.ershou;

public class Util3Party extends com.sollavel.liban.Util3Party
{
	
	
 
	@Override
	protected  void initShare(  )
	{
		UtilShare3 objUtilShare = new UtilShare3( );
		objUtilShare.initInApp_onCreate(  ) ;
	}///func end
	
	
}///class end
