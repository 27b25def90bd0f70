/*
 * Turns a thing's list of types into the one colon-joined string kept in the database. The string
 * is returned, written back into a map under "TypePath", or set on a Model3.Thing after the
 * generic map-to-struct copy.
 */
package com.sollavel.ershou;

import java.util.List;
import java.util.Map;

import jpitLibjv.Tool;

public class Tool3 extends Tool
{
	
	
	public static String ThingTypesToTypeStrInDb(List<?> types ) 
	{
		String typeStr = "";
		// A null or empty list gives an empty string, never null.
		if(  types!=null && types.size() > 0 )
		{
			typeStr = Tool.join( types , ":" , true );
		}
		return typeStr;
	}///API end
	
	
	public static void ThingTypesToTypeStrInDb(Map<String , Object> mapData  ) 
	{
			if( mapData==null || !mapData.containsKey ( "Types" ) ) {return;}
			 
			// The value must be a List, or this cast throws ClassCastException.
			List<Object> Types = ( List<Object> )mapData.get( "Types" );
			String typeStr = ThingTypesToTypeStrInDb( Types ); 
						
			mapData.put( "TypePath" , typeStr );	
			
	}///API end
	
	 
	
	
	public static  Model3.Thing  convertMapToStructThing( Map<String , Object> mapSrc , Model3.Thing structDest ) 
	{
		if( structDest == null )
		{
			structDest = new Model3.Thing ( );
		}
		convertMapToStruct(mapSrc, structDest ) ;
		
		// This runs after convertMapToStruct, so a TypePath built here replaces whatever the copy
		// set.
		if( mapSrc.containsKey ( "Types" ) )
		{
			List<Object> Types = ( List<Object> )mapSrc.get( "Types" );
			structDest.TypePath = ThingTypesToTypeStrInDb(Types);
		}///IF  end
			
		
		return structDest;		
	}///func end
	

}///class end
