/*
 * Admin screen whose buttons, routed through onBtnClick by view id, clear all local database
 * tables or the cover-region data via the shared DataAccessDB3 singleton, wipe locally stored
 * configuration, or open a further admin screen.
 */
package com.sollavel.ershou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.sollavel.liban.ActivityAdmin1;

//管理总控界面
public class ActivityAdmin  extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin);
		
		initViewHandler();
		initViewContent();
	}
	void initViewHandler(){
	}
	void initViewContent(){
	
	}
	
	/**
	 * Each matched id runs one action; clear actions report completion with a short toast after
	 * the synchronous call returns, and unmatched ids fall through to an empty default.
	 */
	public void onBtnClick(View v) {
		switch (v.getId()) {
		case R.id.btnClearLocalDB:
			clearLocalDB();
			Toast.makeText(this, "clearLocalDB finish", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btnClearCoverRegion:
			clearCoverRegion();
			Toast.makeText(this, "clearCoverRegion finish", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btnCreateIndex:
			createIndex();
			break;
		case R.id.btnDropIndex:
			dropIndex();
			break;
		case R.id.btnClearLocalConfig:
			UtilLocalStoredConfig3.clearAll(this);
			Toast.makeText(this, "ClearLocalConfig finish", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btnAdmin1:
			Intent it = new Intent(this,ActivityAdmin1.class);
			this.startActivity(it);
			break;
		default:
		}
	}

	void clearLocalDB(){
		// The singleton is requested with the application context rather than this activity.
		DataAccessDB3 dbCon=DataAccessDB3.getSingleton_2(getApplicationContext());
		dbCon.clearAllTables();
	}
	void clearCoverRegion(){
		DataAccessDB3 dbCon=DataAccessDB3.getSingleton_2(getApplicationContext());
		dbCon.clearCoverRegion();
	}
	void createIndex(){
		DataAccessDB3.getSingleton_2(getApplicationContext());
	}
	void dropIndex(){
		DataAccessDB3.getSingleton_2(getApplicationContext());
	}

	
}
