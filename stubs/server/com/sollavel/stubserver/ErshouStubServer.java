// Stands in for the app's backend server: an in-memory HTTP server on 127.0.0.1 for tests and the start.
package com.sollavel.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every reply is a JSON object with "success"; a failure carries "ErrMsg" and, when nobody is
 * logged in, "ErrCode" 300100. Params are form-encoded: the query string and, when present, the
 * request body (both methods are accepted on every path). The session is the "sid" cookie.
 */
public class ErshouStubServer
{
	public static final int ErrCode_NotLogin = 300100;
	public static final int GridRatio_Min = 8;
	public static final int GridRatio_Max = 1024;
	public static final int VersionToCheck = 1;
	public static final String VersionTypeToCheck = "ershou";

	static class User{
		long UserId;
		String Mobile;
		String Password;
	}

	static class Thing{
		long MgIdLong;
		long CrtAt;
		int IsDeleted;
		List<String> Types = new ArrayList<String>();
		String Title = "";
		String KeywordStr = "";
		String DeviceId = "";
		String RelateWay = "";
		long UserId;
		String Province = "";
		String City = "";
		String District = "";
		double Longitude;
		double Latitude;
		String Shuoming = "";
		String DetailUrl = "";
		int SaleRent;
		int IfHaveInvoice;
		int IfHaveOriginBox;
		int OldLevel;
		String SeeTimeDesc = "";
		String UseTimeDesc = "";
		long Price;
		long ExpireTime;
	}

	static class Reply{
		int status = 200;
		String contentType = "application/json; charset=utf-8";
		String body;
		String setCookie;
	}

	HttpServer mServer;
	ExecutorService mExecutor;
	String mBaseUrl;

	// the store; every access holds the lock of this object
	final Map<String, User> mUsersByMobile = new HashMap<String, User>();
	final Map<String, Long> mSessions = new HashMap<String, Long>();
	final Map<Long, Thing> mThings = new LinkedHashMap<Long, Thing>();
	long mNextUserId = 1000;
	long mNextThingId = 3000000000L;
	long mLastCrtAt = 0;

	public ErshouStubServer start(){
		try{
			mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		}catch(IOException e){
			throw new RuntimeException(e);
		}
		mServer.createContext("/", new HttpHandler(){
			@Override
			public void handle(HttpExchange ex) throws IOException {
				handleExchange(ex);
			}
		});
		mExecutor = Executors.newFixedThreadPool(4);
		mServer.setExecutor(mExecutor);
		mServer.start();
		mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
		return this;
	}

	public String getBaseUrl(){
		return mBaseUrl;
	}

	public void stop(){
		if(mServer!=null){
			mServer.stop(0);
			mServer = null;
		}
		if(mExecutor!=null){
			mExecutor.shutdownNow();
			mExecutor = null;
		}
	}

	//=============================================== HTTP

	void handleExchange(HttpExchange ex) throws IOException {
		Reply reply;
		try{
			Map<String, String> params = new HashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			byte[] body = readAll(ex.getRequestBody());
			if(body.length>0){
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			}
			String sid = getSessionId(ex);
			reply = dispatch(ex.getRequestURI().getPath(), params, sid);
		}catch(RuntimeException e){
			reply = jsonReply(fail("服务器处理出错: " + e));
		}
		byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", reply.contentType);
		if(reply.setCookie!=null){
			ex.getResponseHeaders().add("Set-Cookie", reply.setCookie);
		}
		ex.sendResponseHeaders(reply.status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while((n = is.read(buf))>0){
			bos.write(buf, 0, n);
		}
		is.close();
		return bos.toByteArray();
	}

	static void parseForm(String form, Map<String, String> params){
		if(form==null || form.isEmpty()){
			return;
		}
		for(String pair : form.split("&")){
			if(pair.isEmpty()){
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq<0 ? pair : pair.substring(0, eq);
			String v = eq<0 ? "" : pair.substring(eq+1);
			try{
				params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			}catch(UnsupportedEncodingException e){
				throw new RuntimeException(e);
			}
		}
	}

	static String getSessionId(HttpExchange ex){
		List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
		if(cookieHeaders==null){
			return null;
		}
		for(String header : cookieHeaders){
			for(String part : header.split(";")){
				String p = part.trim();
				if(p.startsWith("sid=")){
					return p.substring(4);
				}
			}
		}
		return null;
	}

	Reply dispatch(String path, Map<String, String> params, String sid){
		if("/portal".equals(path) || "/download".equals(path)){
			Reply r = new Reply();
			r.contentType = "text/html; charset=utf-8";
			r.body = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>二手</title></head>"
				+ "<body><h1>二手</h1><p>"
				+ ("/portal".equals(path) ? "附近的二手物品，出售或出租。" : "当前已是最新版本。")
				+ "</p></body></html>";
			return r;
		}
		synchronized(this){
			Map<String, Object> ret;
			if("/config/getAll".equals(path)){
				ret = configGetAll();
			}else if("/app/latestVersion".equals(path)){
				ret = latestVersion();
			}else if("/user/login".equals(path)){
				return userLogin(params);
			}else if("/user/current".equals(path)){
				ret = userCurrent(sid);
			}else if("/user/logout".equals(path)){
				return userLogout(sid);
			}else if("/thing/insert".equals(path)){
				ret = thingInsert(params, sid);
			}else if("/thing/update".equals(path)){
				ret = thingUpdate(params, sid);
			}else if("/thing/delete".equals(path)){
				ret = thingDelete(params, sid);
			}else if("/thing/setExpireTime".equals(path)){
				ret = thingSetExpireTime(params, sid);
			}else if("/thing/get".equals(path)){
				ret = thingGet(params);
			}else if("/thing/queryInGrid".equals(path)){
				ret = thingQueryInGrid(params);
			}else if("/thing/getByUser".equals(path)){
				ret = thingGetByUser(params, sid);
			}else if("/thing/relateToUser".equals(path)){
				ret = thingRelateToUser(params, sid);
			}else{
				Reply r = jsonReply(fail("没有这个接口: " + path));
				r.status = 404;
				return r;
			}
			return jsonReply(ret);
		}
	}

	static Reply jsonReply(Map<String, Object> ret){
		Reply r = new Reply();
		r.body = Json.write(ret);
		return r;
	}

	static Map<String, Object> ok(){
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("success", true);
		return m;
	}

	static Map<String, Object> fail(String errMsg){
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("success", false);
		m.put("ErrMsg", errMsg);
		return m;
	}

	static Map<String, Object> failNotLogin(){
		Map<String, Object> m = fail("未登录");
		m.put("ErrCode", ErrCode_NotLogin);
		return m;
	}

	//=============================================== params

	static String getStr(Map<String, String> params, String key, String dflt){
		String v = params.get(key);
		return v==null ? dflt : v;
	}

	static long getLong(Map<String, String> params, String key, long dflt){
		String v = params.get(key);
		if(v==null || v.trim().isEmpty()){
			return dflt;
		}
		return Long.parseLong(v.trim());
	}

	static int getInt(Map<String, String> params, String key, int dflt){
		return (int)getLong(params, key, dflt);
	}

	static double getDouble(Map<String, String> params, String key, double dflt){
		String v = params.get(key);
		if(v==null || v.trim().isEmpty()){
			return dflt;
		}
		return Double.parseDouble(v.trim());
	}

	/** An int flag (0/1) as the client sends it; "true" is taken as set too. */
	static boolean getFlag(Map<String, String> params, String key){
		String v = params.get(key);
		if(v==null){
			return false;
		}
		v = v.trim();
		if("true".equalsIgnoreCase(v)){
			return true;
		}
		try{
			return Long.parseLong(v)!=0;
		}catch(NumberFormatException e){
			return false;
		}
	}

	/** "1:12" or ":1:12:" gives ["1","12"]; empty parts are skipped. */
	static List<String> splitTypeStr(String typeStr){
		List<String> types = new ArrayList<String>();
		if(typeStr!=null){
			for(String part : typeStr.split(":")){
				if(!part.trim().isEmpty()){
					types.add(part.trim());
				}
			}
		}
		return types;
	}

	//=============================================== config, version, user

	Map<String, Object> configGetAll(){
		Map<String, Object> cfg = new LinkedHashMap<String, Object>();
		cfg.put("GridRatio_Min", String.valueOf(GridRatio_Min));
		cfg.put("GridRatio_Max", String.valueOf(GridRatio_Max));
		cfg.put("SingleBatchCountLimit_ShowInBdMap", "200");
		cfg.put("ServerSingleBatchCountLimit", "20");
		cfg.put("LocateFrequencySpan", "5000");
		cfg.put("VeryNearDistance_ReverseGeo_Reuse", "100");
		cfg.put("FetchCacheGrid_RadiusLimit_thing", "20000");
		cfg.put("FreshTimeSpan_thing", "5");
		cfg.put("CacheTimeSpan_thing", "43200");
		cfg.put("TimeRoundToMinuteUnit_thing", "2");
		Map<String, Object> ret = ok();
		ret.put("config", cfg);
		return ret;
	}

	Map<String, Object> latestVersion(){
		Map<String, Object> ret = ok();
		ret.put("VersionToCheck", VersionToCheck);
		ret.put("VersionTypeToCheck", VersionTypeToCheck);
		ret.put("DownloadUrl", mBaseUrl + "/download");
		return ret;
	}

	static Map<String, Object> userToMap(User u){
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("UserId", u.UserId);
		m.put("Mobile", u.Mobile);
		m.put("RelateWay", u.Mobile);
		return m;
	}

	User getSessionUser(String sid){
		if(sid==null){
			return null;
		}
		Long userId = mSessions.get(sid);
		if(userId==null){
			return null;
		}
		for(User u : mUsersByMobile.values()){
			if(u.UserId==userId.longValue()){
				return u;
			}
		}
		return null;
	}

	Reply userLogin(Map<String, String> params){
		String mobile = getStr(params, "Mobile", "").trim();
		String password = getStr(params, "Password", "");
		if(mobile.isEmpty() || password.isEmpty()){
			return jsonReply(fail("手机号和密码不能为空"));
		}
		User u = mUsersByMobile.get(mobile);
		if(u==null){
			u = new User();
			u.UserId = mNextUserId++;
			u.Mobile = mobile;
			u.Password = password;
			mUsersByMobile.put(mobile, u);
		}else if(!u.Password.equals(password)){
			return jsonReply(fail("密码错误"));
		}
		String sid = UUID.randomUUID().toString().replace("-", "");
		mSessions.put(sid, u.UserId);
		Map<String, Object> ret = ok();
		ret.put("user", userToMap(u));
		Reply r = jsonReply(ret);
		r.setCookie = "sid=" + sid + "; Path=/";
		return r;
	}

	Map<String, Object> userCurrent(String sid){
		User u = getSessionUser(sid);
		if(u==null){
			return failNotLogin();
		}
		Map<String, Object> ret = ok();
		ret.put("user", userToMap(u));
		return ret;
	}

	Reply userLogout(String sid){
		if(sid!=null){
			mSessions.remove(sid);
		}
		Reply r = jsonReply(ok());
		r.setCookie = "sid=; Max-Age=0; Path=/";
		return r;
	}

	//=============================================== things

	static Map<String, Object> thingToMap(Thing t){
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("MgIdLong", t.MgIdLong);
		m.put("CrtAt", t.CrtAt);
		m.put("IsDeleted", t.IsDeleted);
		m.put("Types", new ArrayList<String>(t.Types));
		m.put("Title", t.Title);
		m.put("KeywordStr", t.KeywordStr);
		m.put("DeviceId", t.DeviceId);
		m.put("RelateWay", t.RelateWay);
		m.put("UserId", t.UserId);
		m.put("Province", t.Province);
		m.put("City", t.City);
		m.put("District", t.District);
		m.put("Longitude", t.Longitude);
		m.put("Latitude", t.Latitude);
		m.put("Shuoming", t.Shuoming);
		m.put("DetailUrl", t.DetailUrl);
		m.put("SaleRent", t.SaleRent);
		m.put("IfHaveInvoice", t.IfHaveInvoice);
		m.put("IfHaveOriginBox", t.IfHaveOriginBox);
		m.put("OldLevel", t.OldLevel);
		m.put("SeeTimeDesc", t.SeeTimeDesc);
		m.put("UseTimeDesc", t.UseTimeDesc);
		m.put("Price", t.Price);
		m.put("ExpireTime", t.ExpireTime);
		return m;
	}

	static List<Object> thingsToList(List<Thing> things){
		List<Object> list = new ArrayList<Object>();
		for(Thing t : things){
			list.add(thingToMap(t));
		}
		return list;
	}

	/** Sets each field whose param is present (insert and update share this). */
	static void setThingFieldsFromParams(Thing t, Map<String, String> params){
		if(params.containsKey("TypeStr")){t.Types = splitTypeStr(params.get("TypeStr"));}
		t.Title = getStr(params, "Title", t.Title);
		t.KeywordStr = getStr(params, "KeywordStr", t.KeywordStr);
		t.RelateWay = getStr(params, "RelateWay", t.RelateWay);
		t.Province = getStr(params, "Province", t.Province);
		t.City = getStr(params, "City", t.City);
		t.District = getStr(params, "District", t.District);
		t.Longitude = getDouble(params, "Longitude", t.Longitude);
		t.Latitude = getDouble(params, "Latitude", t.Latitude);
		t.Shuoming = getStr(params, "Shuoming", t.Shuoming);
		t.DetailUrl = getStr(params, "DetailUrl", t.DetailUrl);
		t.SaleRent = getInt(params, "SaleRent", t.SaleRent);
		t.IfHaveInvoice = getInt(params, "IfHaveInvoice", t.IfHaveInvoice);
		t.IfHaveOriginBox = getInt(params, "IfHaveOriginBox", t.IfHaveOriginBox);
		t.OldLevel = getInt(params, "OldLevel", t.OldLevel);
		t.SeeTimeDesc = getStr(params, "SeeTimeDesc", t.SeeTimeDesc);
		t.UseTimeDesc = getStr(params, "UseTimeDesc", t.UseTimeDesc);
		t.Price = getLong(params, "Price", t.Price);
		t.ExpireTime = getLong(params, "ExpireTime", t.ExpireTime);
	}

	/** Microseconds, strictly increasing, so "newest first" has no ties. */
	long nextCrtAt(){
		long now = System.currentTimeMillis() * 1000L;
		if(now<=mLastCrtAt){
			now = mLastCrtAt + 1;
		}
		mLastCrtAt = now;
		return now;
	}

	Map<String, Object> thingInsert(Map<String, String> params, String sid){
		User u = getSessionUser(sid);
		Thing t = new Thing();
		t.MgIdLong = mNextThingId++;
		t.CrtAt = nextCrtAt();
		t.IsDeleted = 0;
		t.DeviceId = getStr(params, "DeviceId", "");
		t.UserId = u==null ? 0 : u.UserId;
		setThingFieldsFromParams(t, params);
		mThings.put(t.MgIdLong, t);
		Map<String, Object> ret = ok();
		ret.put("thing", thingToMap(t));
		return ret;
	}

	/**
	 * The thing to change, or null with the failure put in errOut: unknown or deleted id, or
	 * neither the creating device nor the creating logged-in user.
	 */
	Thing findOwnThing(Map<String, String> params, String sid, Map<String, Object> errOut){
		long id = getLong(params, "MgIdLong", 0);
		Thing t = mThings.get(id);
		if(t==null || t.IsDeleted!=0){
			errOut.putAll(fail("没有找到这个物品"));
			return null;
		}
		String deviceId = params.get("DeviceId");
		boolean byDevice = deviceId!=null && !deviceId.isEmpty() && deviceId.equals(t.DeviceId);
		User u = getSessionUser(sid);
		boolean byUser = u!=null && t.UserId!=0 && t.UserId==u.UserId;
		if(!byDevice && !byUser){
			errOut.putAll(fail("没有权限修改这个物品"));
			return null;
		}
		return t;
	}

	Map<String, Object> thingUpdate(Map<String, String> params, String sid){
		Map<String, Object> err = new LinkedHashMap<String, Object>();
		Thing t = findOwnThing(params, sid, err);
		if(t==null){
			return err;
		}
		setThingFieldsFromParams(t, params);
		Map<String, Object> ret = ok();
		ret.put("thing", thingToMap(t));
		return ret;
	}

	Map<String, Object> thingDelete(Map<String, String> params, String sid){
		Map<String, Object> err = new LinkedHashMap<String, Object>();
		Thing t = findOwnThing(params, sid, err);
		if(t==null){
			return err;
		}
		t.IsDeleted = 1;
		return ok();
	}

	Map<String, Object> thingSetExpireTime(Map<String, String> params, String sid){
		Map<String, Object> err = new LinkedHashMap<String, Object>();
		Thing t = findOwnThing(params, sid, err);
		if(t==null){
			return err;
		}
		if(!params.containsKey("ExpireTime")){
			return fail("缺少过期时间");
		}
		t.ExpireTime = getLong(params, "ExpireTime", t.ExpireTime);
		Map<String, Object> ret = ok();
		ret.put("thing", thingToMap(t));
		return ret;
	}

	/** A deleted thing is still returned, with IsDeleted 1. */
	Map<String, Object> thingGet(Map<String, String> params){
		long id = getLong(params, "MgIdLong", 0);
		Thing t = mThings.get(id);
		if(t==null){
			return fail("没有找到");
		}
		Map<String, Object> ret = ok();
		ret.put("thing", thingToMap(t));
		return ret;
	}

	static List<Thing> newestFirstPage(List<Thing> things, Map<String, String> params){
		Collections.sort(things, new Comparator<Thing>(){
			@Override
			public int compare(Thing a, Thing b){
				if(a.CrtAt!=b.CrtAt){
					return a.CrtAt>b.CrtAt ? -1 : 1;
				}
				return Long.compare(b.MgIdLong, a.MgIdLong);
			}
		});
		int skip = Math.max(0, getInt(params, "Skip", 0));
		int limit = getInt(params, "Limit", 20);
		if(limit<=0){
			limit = 20;
		}
		int from = Math.min(skip, things.size());
		int to = (int)Math.min((long)from + limit, things.size());
		return new ArrayList<Thing>(things.subList(from, to));
	}

	/**
	 * The top grid cell holding (Longitude, Latitude) at the ratio used; each thing in that cell
	 * (the same floor(x*ratio) cell index, which with the power-of-two ratios is exactly
	 * left<=lon<right, down<=lat<up) that is not deleted and passes the filters of
	 * DataAccessDB3.genConditionForThing.
	 */
	Map<String, Object> thingQueryInGrid(Map<String, String> params){
		double lon = getDouble(params, "Longitude", 0);
		double lat = getDouble(params, "Latitude", 0);
		int gridRatio = getInt(params, "GridRatio", GridRatio_Min);
		if(gridRatio<GridRatio_Min){
			gridRatio = GridRatio_Min;
		}
		double cellX = Math.floor(lon * gridRatio);
		double cellY = Math.floor(lat * gridRatio);
		double left = cellX / gridRatio;
		double right = (cellX + 1) / gridRatio;
		double down = cellY / gridRatio;
		double up = (cellY + 1) / gridRatio;

		String typeStr = params.get("TypeStr");
		String title = params.get("Title");
		String keyword = params.get("KeywordStr");
		boolean hasSaleRent = params.containsKey("SaleRent");
		int saleRent = getInt(params, "SaleRent", 0);
		long priceMin = getLong(params, "PriceMin", -1);
		boolean includePriceMin = getFlag(params, "IncludePriceMin");
		long priceMax = getLong(params, "PriceMax", -1);
		boolean includePriceMax = getFlag(params, "IncludePriceMax");
		boolean needHaveInvoice = getFlag(params, "NeedHaveInvoice");
		int oldLevelMin = getInt(params, "OldLevelMin", 0);
		boolean includeOldLevelMin = getFlag(params, "IncludeOldLevelMin");
		int oldLevelMax = getInt(params, "OldLevelMax", 0);
		boolean includeOldLevelMax = getFlag(params, "IncludeOldLevelMax");
		boolean needHaveOriginBox = getFlag(params, "NeedHaveOriginBox");
		long expireTimeMin = getLong(params, "ExpireTimeMin", 0);
		boolean includeExpireTimeMin = getFlag(params, "IncludeExpireTimeMin");
		long expireTimeMax = getLong(params, "ExpireTimeMax", 0);
		boolean includeExpireTimeMax = getFlag(params, "IncludeExpireTimeMax");

		List<Thing> found = new ArrayList<Thing>();
		for(Thing t : mThings.values()){
			if(t.IsDeleted!=0){continue;}
			if(Math.floor(t.Longitude * gridRatio)!=cellX || Math.floor(t.Latitude * gridRatio)!=cellY){continue;}
			if(expireTimeMin>0){
				if(includeExpireTimeMin ? !(expireTimeMin<=t.ExpireTime) : !(expireTimeMin<t.ExpireTime)){continue;}
			}
			if(expireTimeMax>0){
				if(includeExpireTimeMax ? !(t.ExpireTime<=expireTimeMax) : !(t.ExpireTime<expireTimeMax)){continue;}
			}
			if(typeStr!=null && !typeStr.isEmpty()){
				String thingTypePath = t.Types.isEmpty() ? "" : ":" + String.join(":", t.Types) + ":";
				if(!sqlLike("%:" + typeStr + ":%", thingTypePath)){continue;}
			}
			if(title!=null && !title.isEmpty()){
				if(!sqlLike("%" + title + "%", t.Title)){continue;}
			}
			if(keyword!=null && !keyword.isEmpty()){
				if(!sqlLike("%" + keyword + "%", t.KeywordStr)){continue;}
			}
			if(hasSaleRent && t.SaleRent!=saleRent){continue;}
			if(priceMin>=0){
				if(includePriceMin ? !(priceMin<=t.Price) : !(priceMin<t.Price)){continue;}
			}
			if(priceMax>=0){
				if(includePriceMax ? !(t.Price<=priceMax) : !(t.Price<priceMax)){continue;}
			}
			if(needHaveInvoice && t.IfHaveInvoice!=1){continue;}
			if(oldLevelMin>0){
				if(includeOldLevelMin ? !(oldLevelMin<=t.OldLevel) : !(oldLevelMin<t.OldLevel)){continue;}
			}
			if(oldLevelMax>0){
				if(includeOldLevelMax ? !(t.OldLevel<=oldLevelMax) : !(t.OldLevel<oldLevelMax)){continue;}
			}
			if(needHaveOriginBox && t.IfHaveOriginBox!=1){continue;}
			found.add(t);
		}
		List<Double> bounds = new ArrayList<Double>();
		bounds.add(left);
		bounds.add(down);
		bounds.add(right);
		bounds.add(up);
		Map<String, Object> ret = ok();
		ret.put("things", thingsToList(newestFirstPage(found, params)));
		ret.put("GridRatio", gridRatio);
		ret.put("bounds", bounds);
		return ret;
	}

	/**
	 * SQLite's LIKE without ESCAPE: % any run, _ any one character, ASCII letters compared
	 * without case, other characters exactly. A null value never matches.
	 */
	static boolean sqlLike(String pattern, String value){
		if(value==null){
			return false;
		}
		int[] p = pattern.codePoints().toArray();
		int[] v = value.codePoints().toArray();
		int pi = 0, vi = 0, starP = -1, starV = 0;
		while(vi<v.length){
			if(pi<p.length && p[pi]=='%'){
				starP = pi++;
				starV = vi;
			}else if(pi<p.length && (p[pi]=='_' || asciiLower(p[pi])==asciiLower(v[vi]))){
				pi++;
				vi++;
			}else if(starP>=0){
				pi = starP + 1;
				vi = ++starV;
			}else{
				return false;
			}
		}
		while(pi<p.length && p[pi]=='%'){
			pi++;
		}
		return pi==p.length;
	}

	static int asciiLower(int c){
		return (c>='A' && c<='Z') ? c + ('a' - 'A') : c;
	}

	/**
	 * Things of this DeviceId, plus those of UserId when UserId (above 0) is the session's user;
	 * a UserId without that session gives ErrCode 300100.
	 */
	Map<String, Object> thingGetByUser(Map<String, String> params, String sid){
		String deviceId = params.get("DeviceId");
		long userId = getLong(params, "UserId", 0);
		if(userId>0){
			User u = getSessionUser(sid);
			if(u==null || u.UserId!=userId){
				return failNotLogin();
			}
		}
		List<Thing> found = new ArrayList<Thing>();
		for(Thing t : mThings.values()){
			if(t.IsDeleted!=0){continue;}
			boolean byDevice = deviceId!=null && !deviceId.isEmpty() && deviceId.equals(t.DeviceId);
			boolean byUser = userId>0 && t.UserId==userId;
			if(byDevice || byUser){
				found.add(t);
			}
		}
		Map<String, Object> ret = ok();
		ret.put("things", thingsToList(newestFirstPage(found, params)));
		return ret;
	}

	Map<String, Object> thingRelateToUser(Map<String, String> params, String sid){
		User u = getSessionUser(sid);
		if(u==null){
			return failNotLogin();
		}
		String deviceId = params.get("DeviceId");
		int count = 0;
		if(deviceId!=null && !deviceId.isEmpty()){
			for(Thing t : mThings.values()){
				if(t.UserId==0 && deviceId.equals(t.DeviceId)){
					t.UserId = u.UserId;
					count++;
				}
			}
		}
		Map<String, Object> ret = ok();
		ret.put("Info", count);
		return ret;
	}
}
