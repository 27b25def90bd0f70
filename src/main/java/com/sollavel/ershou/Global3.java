/*
 * Static holders for thing data shared across activities; ParamBetweenActivity_Thing is read-once,
 * because retrieving it also clears it.
 */
package com.sollavel.ershou;

import com.sollavel.liban.Global2;

import java.util.HashMap;
import java.util.Map;

public class Global3 extends Global2
{
	public static HashMap<String, Object> SmallSquareDataThing_AsInMemCache = null;
	
	public static Map<String, Object> ParamToActivity_HashMapThing = null;
	
	public static Map<String, Object> retrieveParamBetweenActivity_Thing(){
		Map<String, Object> param=ParamBetweenActivity_Thing;
		ParamBetweenActivity_Thing=null;
		return param;
	}
	public static Map<String, Object> ParamBetweenActivity_Thing = null;
}
