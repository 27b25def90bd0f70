// Stands in for the app's backend server: the small JSON writer its replies are made with.
package com.sollavel.stubserver;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes Map (object), List (array), String, Boolean, Integer, Long, Double and null as JSON.
 * A Double always carries a decimal point or an exponent, so a reader takes it as a decimal;
 * Integer and Long are written as plain integers.
 */
public class Json
{
	public static String write(Object value){
		StringBuilder sb = new StringBuilder();
		writeValue(sb, value);
		return sb.toString();
	}

	static void writeValue(StringBuilder sb, Object value){
		if(value==null){
			sb.append("null");
		}else if(value instanceof String){
			writeString(sb, (String)value);
		}else if(value instanceof Boolean){
			sb.append(((Boolean)value).booleanValue() ? "true" : "false");
		}else if(value instanceof Double || value instanceof Float){
			double d = ((Number)value).doubleValue();
			if(Double.isNaN(d) || Double.isInfinite(d)){
				sb.append("null");
			}else{
				// Double.toString always gives "116.0" or "1.0E-5" style text.
				sb.append(Double.toString(d));
			}
		}else if(value instanceof Number){
			sb.append(((Number)value).longValue());
		}else if(value instanceof Map){
			sb.append('{');
			Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>)value).entrySet().iterator();
			boolean first = true;
			while(it.hasNext()){
				Map.Entry<?, ?> en = it.next();
				if(!first){
					sb.append(',');
				}
				first = false;
				writeString(sb, String.valueOf(en.getKey()));
				sb.append(':');
				writeValue(sb, en.getValue());
			}
			sb.append('}');
		}else if(value instanceof List){
			sb.append('[');
			List<?> list = (List<?>)value;
			for(int i=0; i<list.size(); i++){
				if(i>0){
					sb.append(',');
				}
				writeValue(sb, list.get(i));
			}
			sb.append(']');
		}else{
			writeString(sb, String.valueOf(value));
		}
	}

	static void writeString(StringBuilder sb, String s){
		sb.append('"');
		for(int i=0; i<s.length(); i++){
			char c = s.charAt(i);
			switch(c){
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			default:
				if(c<0x20 || c==0x2028 || c==0x2029){
					sb.append(String.format("\\u%04x", (int)c));
				}else{
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
