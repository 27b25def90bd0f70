/*
 * Static helpers used across the app: assertions, null-safe string checks, reflection copies
 * between maps and objects' public fields, and typed reads from loosely typed maps and lists.
 * convertMapToStruct relies on isNumberType, convertNumber and boxType to decide whether and how a
 * value fits a field. The map readers cast values to Number or Boolean and throw
 * ClassCastException on anything else. The rest convert times and collections.
 */
package jpitLibjv;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tool
{

	/**
	 * Throws RuntimeException(msg) when cond is false.
	 */
	public static void myAssert(boolean cond, String msg)
	{
		if(!cond){
			throw new RuntimeException(msg);
		}
	}///func end


	/**
	 * null and "" count as empty.
	 */
	public static boolean isStringEmpty(String s)
	{
		return s==null || s.length()==0;
	}///func end


	/**
	 * null-safe: two nulls are equal, null and a string are not.
	 */
	public static boolean isStringEqual(String s1, String s2)
	{
		if(s1==null){
			return s2==null;
		}
		return s1.equals(s2);
	}///func end


	/**
	 * Joins String.valueOf of each entry with sep. With wrap, sep is also put before the first and
	 * after the last entry: [a,b] gives "a:b", or ":a:b:" with wrap. A null list gives "".
	 */
	public static String join(List<?> list, String sep, boolean wrap)
	{
		// An empty list gives "" without wrap and two separators with it (":" becomes "::"); a
		// null entry is written as "null".
		StringBuilder sb = new StringBuilder();
		if(list==null){
			return "";
		}
		if(wrap){
			sb.append(sep);
		}
		for(int i=0; i<list.size(); i++){
			if(i>0){
				sb.append(sep);
			}
			sb.append(String.valueOf(list.get(i)));
		}
		if(wrap){
			sb.append(sep);
		}
		return sb.toString();
	}///func end


	/**
	 * For each key of map that names a public instance field of obj (inherited ones too), sets the
	 * field from the value: a Number is converted to the field's numeric type (int, long, double,
	 * float, short, byte, or their boxes), a value that is already of the field's type (String,
	 * List, Boolean ...) is set as is, and null clears a non-primitive field. Any other key or
	 * value is left alone, and so are fields that no key names.
	 */
	public static void convertMapToStruct(Map<String, ?> map, Object obj)
	{
		if(map==null || obj==null){
			return;
		}
		Class<?> cls = obj.getClass();
		for(Map.Entry<String, ?> entry : map.entrySet()){
			String key = entry.getKey();
			if(key==null){
				continue;
			}
			Field field;
			try{
				// getField finds only public fields, inherited ones included; a key naming a
				// private field is skipped like an unknown one.
				field = cls.getField(key);
			}catch(NoSuchFieldException e){
				continue;
			}
			int mod = field.getModifiers();
			// Static and final fields are never written.
			if(Modifier.isStatic(mod) || Modifier.isFinal(mod)){
				continue;
			}
			Object val = entry.getValue();
			Class<?> type = field.getType();
			Object valToSet = null;
			boolean canSet = false;
			if(val==null){
				if(!type.isPrimitive()){
					canSet = true;
				}
			}else if(val instanceof Number && isNumberType(type)){
				valToSet = convertNumber((Number)val, type);
				canSet = true;
			}else if(boxType(type).isInstance(val)){
				valToSet = val;
				canSet = true;
			}
			if(canSet){
				try{
					// Field.set unboxes the value for a primitive field.
					field.set(obj, valToSet);
				}catch(IllegalAccessException e){
					throw new RuntimeException(e);
				}
			}
		}
	}///func end

	static boolean isNumberType(Class<?> type)
	{
		return type==int.class || type==Integer.class
			|| type==long.class || type==Long.class
			|| type==double.class || type==Double.class
			|| type==float.class || type==Float.class
			|| type==short.class || type==Short.class
			|| type==byte.class || type==Byte.class;
	}

	static Object convertNumber(Number num, Class<?> type)
	{
		if(type==int.class || type==Integer.class) return Integer.valueOf(num.intValue());
		if(type==long.class || type==Long.class) return Long.valueOf(num.longValue());
		if(type==double.class || type==Double.class) return Double.valueOf(num.doubleValue());
		if(type==float.class || type==Float.class) return Float.valueOf(num.floatValue());
		if(type==short.class || type==Short.class) return Short.valueOf(num.shortValue());
		// Only byte is left here, since callers pass only types that isNumberType accepted.
		return Byte.valueOf(num.byteValue());
	}

	static Class<?> boxType(Class<?> type)
	{
		// Reference types are returned as is, so isInstance then checks plain assignability.
		if(!type.isPrimitive()) return type;
		if(type==boolean.class) return Boolean.class;
		if(type==char.class) return Character.class;
		if(type==int.class) return Integer.class;
		if(type==long.class) return Long.class;
		if(type==double.class) return Double.class;
		if(type==float.class) return Float.class;
		if(type==short.class) return Short.class;
		if(type==byte.class) return Byte.class;
		return type;
	}


	/**
	 * Every public instance field of obj (inherited ones too), by name. A null obj gives null.
	 */
	public static HashMap<String, Object> convertStructToMap(Object obj)
	{
		if(obj==null){
			return null;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		Field[] fields = obj.getClass().getFields();
		for(int i=0; i<fields.length; i++){
			Field field = fields[i];
			// Final fields are included, though convertMapToStruct will not write them back;
			// primitive values come out boxed.
			if(Modifier.isStatic(field.getModifiers())){
				continue;
			}
			try{
				map.put(field.getName(), field.get(obj));
			}catch(IllegalAccessException e){
				throw new RuntimeException(e);
			}
		}
		return map;
	}///func end


	/**
	 * Floors a time in seconds to a multiple of unitMinutes minutes: with unit 5, 1000 gives 900.
	 */
	public static long floorTimeInSecToMinute(long timeInSec, int unitMinutes)
	{
		// Multiplying by 60L keeps the product in long. rest is moved into 0..unitSec-1 so that
		// negative times floor downward: -100 with unit 5 gives -300. A unit of 0 throws
		// ArithmeticException.
		long unitSec = unitMinutes*60L;
		long rest = timeInSec % unitSec;
		if(rest<0){
			rest += unitSec;
		}
		return timeInSec - rest;
	}///func end


	/**
	 * The value under key as a double; it must be a Number (Integer, Long, Double ...).
	 */
	public static double getDoubleFromMapSimple(Map<String, ?> map, String key)
	{
		// A missing key throws NullPointerException, and a non-Number value throws
		// ClassCastException.
		Number num = (Number)map.get(key);
		return num.doubleValue();
	}///func end


	/**
	 * The Number under key as an int; a null map, a missing key or a null value gives dflt.
	 */
	public static int retrieveIntFromMap(Map<String, ?> map, String key, int dflt)
	{
		if(map==null){
			return dflt;
		}
		Object val = map.get(key);
		if(val==null){
			return dflt;
		}
		// A fractional value is truncated: 2.9 gives 2.
		return ((Number)val).intValue();
	}///func end


	/**
	 * The Boolean under key; a null map, a missing key or a null value gives dflt. A Number counts
	 * as true when it is not 0.
	 */
	public static boolean getBoolFromMapSimple(Map<String, ?> map, String key, boolean dflt)
	{
		if(map==null){
			return dflt;
		}
		Object val = map.get(key);
		if(val==null){
			return dflt;
		}
		if(val instanceof Number){
			// Compared after intValue, so 0.5 counts as false; any other non-Boolean value throws
			// ClassCastException.
			return ((Number)val).intValue()!=0;
		}
		return ((Boolean)val).booleanValue();
	}///func end


	/**
	 * Casts each entry to a Map; a null list gives null.
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> convertObjectListToMapListSimple(List<?> list)
	{
		if(list==null){
			return null;
		}
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>(list.size());
		for(int i=0; i<list.size(); i++){
			// The cast is unchecked beyond Map itself: a non-Map entry throws here, and null
			// entries pass through.
			mapList.add((Map<String, Object>)list.get(i));
		}
		return mapList;
	}///func end


	/**
	 * Each entry (a Number) as a Double; a null list gives null, a null entry stays null.
	 */
	public static List<Double> convertNumberListToDoubleList(List<?> list)
	{
		if(list==null){
			return null;
		}
		List<Double> dblList = new ArrayList<Double>(list.size());
		for(int i=0; i<list.size(); i++){
			// A non-Number entry throws ClassCastException.
			Number num = (Number)list.get(i);
			dblList.add(num==null ? null : Double.valueOf(num.doubleValue()));
		}
		return dblList;
	}///func end


	/**
	 * The value under key of each map, in list order (null where a map lacks the key).
	 */
	public static ArrayList<Object> getFieldListFromHashMapList(List<? extends Map<String, ?>> mapList, String key)
	{
		ArrayList<Object> vals = new ArrayList<Object>();
		if(mapList==null){
			// Unlike the converters above, a null list gives an empty list rather than null; a
			// null map inside the list throws.
			return vals;
		}
		for(int i=0; i<mapList.size(); i++){
			vals.add(mapList.get(i).get(key));
		}
		return vals;
	}///func end


	/**
	 * String.valueOf of each entry, e.g. for SQL bind arguments.
	 */
	public static String[] convertToStringArrayFromList(List<?> list)
	{
		String[] ary = new String[list.size()];
		for(int i=0; i<list.size(); i++){
			// A null entry becomes the string "null"; a null list throws.
			ary[i] = String.valueOf(list.get(i));
		}
		return ary;
	}///func end


	/**
	 * A modifiable list holding the array's entries.
	 */
	public static <T> List<T> convertFromArrayToList(T[] ary)
	{
		// Copying into an ArrayList allows add and remove, which the fixed-size Arrays.asList view
		// rejects.
		return new ArrayList<T>(Arrays.asList(ary));
	}///func end


	/**
	 * Position of val in ary, or -1 when absent.
	 */
	public static int indexOf(int[] ary, int val)
	{
		// Returns the first match when val occurs more than once.
		for(int i=0; i<ary.length; i++){
			if(ary[i]==val){
				return i;
			}
		}
		return -1;
	}///func end


	/**
	 * Position of the first map whose value under key equals val (by equals, so a Long matches
	 * only a Long), or -1 when none does.
	 */
	public static int indexOf(List<? extends Map<String, ?>> mapList, String key, Object val)
	{
		if(mapList==null){
			return -1;
		}
		for(int i=0; i<mapList.size(); i++){
			Object val1 = mapList.get(i).get(key);
			if(val==null ? val1==null : val.equals(val1)){
				return i;
			}
		}
		return -1;
	}///func end


	/**
	 * Seconds since the epoch to a Date.
	 */
	public static Date getDateFromSecond(long timeInSec)
	{
		// Negative seconds give dates before the epoch.
		return new Date(timeInSec*1000);
	}///func end


	/**
	 * Microseconds since the epoch to a Date (to the millisecond).
	 */
	public static Date getDateFromMicroSecond(long timeInMicroSec)
	{
		// Division truncates toward zero: 1500 gives 1 ms and -1500 gives -1 ms.
		return new Date(timeInMicroSec/1000);
	}///func end


	/**
	 * A Number (Integer, Long, Double ...) as a long; null gives 0.
	 */
	public static long convertLongFromNumber(Object num)
	{
		if(num==null){
			return 0;
		}
		// A Double is truncated (2.9 gives 2); a non-Number throws ClassCastException.
		return ((Number)num).longValue();
	}///func end

}///class end
