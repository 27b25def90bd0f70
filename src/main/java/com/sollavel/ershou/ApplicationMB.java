/*
 * Loads Config3 before the base application startup runs, and supplies third-party initialization
 * through the init3Party override.
 */
package com.sollavel.ershou;

import android.content.Context;
import android.util.Log;

public class ApplicationMB extends com.sollavel.liban.ApplicationMB {

	static final String LogTag = ApplicationMB.class.getSimpleName();
   
	@Override  
    public void onCreate() {  
		Log.d(LogTag, "onCreate enter");
		//  初始化 Config3 的信息
		Config3.init();
		//  以上下面两句别颠倒了，先Config3.init();，再super.onCreate()
        super.onCreate();
        
    }//  onCreate()
	
	
	
	@Override
	protected void init3Party() {
		Log.d(LogTag, "init3Party enter");
		// Third-party setup receives the application context, which lives as long as the process.
		Context ctx = getApplicationContext();
		Util3Party objUtil3Party = new Util3Party();
		objUtil3Party.initAll3rdParty(ctx);
	}//init3Party
	
	
	
}//ApplicationMB
