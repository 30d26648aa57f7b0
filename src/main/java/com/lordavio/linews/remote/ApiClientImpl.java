/*
 * Client for a remote news service. Each public method packs a service name, method name and
 * parameter map into a CommonRequest and passes it to call, which POSTs the fields as form
 * parameters to one endpoint and parses the JSON reply into a CommonResponse. Replies that succeed
 * and carry data are stored in a memory-and-disk RequestCache, keyed by the MD5 of the request's
 * text. Callers that pass cache=true get that stored copy back when the device is offline, when
 * the server fails, or when an exception occurs. Context, app, cache and HttpUtils are static
 * fields set by the private constructor, which is reached through getInstance, so getInstance must
 * run before any of them is used.
 */
package com.lordavio.linews.remote;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lordavio.cache.RequestCache;
import com.lordavio.cache.RequestCacheConfig;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.dao.FavoriteDao;
import com.lordavio.linews.model.Account;
import com.lordavio.linews.model.Article;
import com.lordavio.linews.model.ArticleSearchCondition;
import com.lordavio.linews.model.Channel;
import com.lordavio.linews.model.Comment;
import com.lordavio.linews.model.Favorite;
import com.lordavio.linews.model.Feedback;
import com.lordavio.linews.model.HotWords;
import com.lordavio.linews.model.PageData;
import com.lordavio.linews.model.Region;
import com.lordavio.linews.model.Special;
import com.lordavio.linews.model.StockInfo;
import com.lordavio.linews.model.TerminalInfo;
import com.lordavio.log.LogUtil;
import com.lordavio.netstate.NetWorkUtil;
import com.lordavio.remote.ApiClient;
import com.lordavio.remote.CommonRequest;
import com.lordavio.remote.CommonResponse;
import com.lordavio.utils.FileUtils;
import com.lordavio.utils.MD5Util;
import com.lordavio.utils.StringUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiClientImpl implements ApiClient{
	/**
	 * Static application context and app object, assigned in the constructor. They stay null until
	 * getInstance has created the instance, and call and most request builders read them.
	 */
	protected static Context context;
	protected static LiNewsAppMain appMain;
	
	/**
	 * The single shared instance, created lazily by getInstance and never replaced.
	 */
	private static ApiClientImpl instance = null;
	
	protected static String TAG = "ApiClient";

	/**
	 * The server prefix is read from the "linews.server" system property once, at class load, and
	 * the built-in default is used when the property is absent. MAIN_API_URL and
	 * HEAD_IMG_UPLOAD_URL are concatenated from it at that same moment, so reassigning this field
	 * later changes neither of them.
	 */
	public static String IMG_API_URL_PREF = System.getProperty("linews.server", "http://www.newsportal.example");
	/**
	 * Every request sent by call goes to this single endpoint. The target service and method
	 * travel inside the request body rather than in the path.
	 */
	protected static String MAIN_API_URL = IMG_API_URL_PREF + "/qhtm/remote/index.do";
	public static String HEAD_IMG_UPLOAD_URL = IMG_API_URL_PREF + "/qhtm/remote/uploadAvatar.do";
	
	/**
	 * Created by the constructor and shared by every instance method. The cache holds
	 * CommonResponse objects, and HttpUtils performs both the synchronous POSTs and the
	 * asynchronous image downloads.
	 */
	protected static HttpUtils httpUtils = null;
	protected static RequestCache requestCache=null;
	
	
	/**
	 * Binds the static app references, then configures and opens the request cache before creating
	 * the HTTP client. The cache must be initialised here because call reads and writes it without
	 * checking for null.
	 */
	private ApiClientImpl(){
		context = LiNewsAppMain.instance().getApplicationContext();
		appMain = (LiNewsAppMain)LiNewsAppMain.instance();
		//-------------初始化HttpCache--------------
    	String cachePath = LiNewsAppMain.DEFAULT_REQ_CACHE_PATH;
    	RequestCacheConfig requestCacheConfig = new RequestCacheConfig(context, cachePath);
    	requestCacheConfig.setDiskCacheEnabled(true);
    	requestCacheConfig.setMemoryCacheEnabled(true);
    	// The disk cache gets 20*1024*1024 = 20,971,520 bytes, and the memory cache gets
    	// 4*1024*1024 = 4,194,304 bytes.
    	requestCacheConfig.setDiskCacheSize(20*1024*1024);
    	requestCacheConfig.setMemoryCacheSize(4*1024*1024);
    	// The expiry is 2*30*24*60*60*1000 = 5,184,000,000 ms, which is 60 days. The L suffix
    	// keeps the multiplication in long, because this value exceeds the int maximum of
    	// 2,147,483,647.
    	requestCacheConfig.setDefaultCacheExpiry(2 * 30 * 24 * 60 * 60 * 1000L);
    	requestCache = new RequestCache(requestCacheConfig);
		requestCache.initMemoryCache();
		requestCache.initDiskCache();   //-------------初始化HttpCache--------------
		
		// The 4000 passed here is the HTTP connection timeout in milliseconds.
		httpUtils = new HttpUtils(4000);
	}
	
	
	/**
	 * Returns the shared instance and builds it on the first call. Every request method depends on
	 * the static state that this construction sets.
	 */
	public static ApiClientImpl getInstance(){
		if(null== instance){
			instance = new ApiClientImpl();
		}
		return instance;
	}


	/**
	 * Sends one request and always returns a non-null CommonResponse. Fresh successful data is
	 * cached, and the cache serves as a fallback when the cache flag is true. forceLoad is
	 * accepted but not consulted by this body.
	 */
	public CommonResponse call(CommonRequest request,boolean cache,boolean forceLoad) {
		CommonResponse commonResponse = new CommonResponse();
    	RequestParams requestParams = new RequestParams();
		List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    	// Each entry of toMap becomes one form body field, in the order the key set yields them.
    	Map<String,String> paramsMap  = request.toMap();
    	Set<String> keySet = paramsMap.keySet();
    	for(String name : keySet){
    		bodyParams.add(new BasicNameValuePair(name, paramsMap.get(name)));
    	} 
    	requestParams.addBodyParameter(bodyParams);
    	// The cache key is the MD5 of the request's toString. Two requests whose text is
    	// identical, including their params such as startTime or pageNumber, share one cache
    	// entry, while any differing parameter produces a separate entry.
    	String key = MD5Util.md5(request.toString());
    	try{
        	if (NetWorkUtil.isNetworkAvailable(context)) {
        		// The POST is synchronous and blocks the calling thread until the reply has been
        		// read or an exception is raised.
        		ResponseStream responseStream = httpUtils.sendSync(HttpRequest.HttpMethod.POST, MAIN_API_URL, requestParams);
        		String resultJson = responseStream.readString();
				commonResponse = JSON.parseObject(resultJson,CommonResponse.class);
				// A reply is stored only when it parsed, reports success and has data. This
				// happens even when the cache flag is false, so uncached calls still fill the
				// cache for later cached lookups.
				if(null != commonResponse && commonResponse.getSuccess() 
						&& commonResponse.hasData()){
					requestCache.put(key, commonResponse);
					LogUtil.d(TAG, "to cached key="+key);
					LogUtil.d(TAG, "to cached data="+commonResponse);
				}else{
					// With caching enabled, a cached copy replaces the server's failure reply.
					// Without a cache hit, the server's own failure reply is returned unchanged.
					if(cache){
						Serializable object = requestCache.get(key);
						if(null!=object){
							commonResponse = (CommonResponse)object;
							LogUtil.d(TAG, "cached key="+key);
							LogUtil.d(TAG, "cached data="+commonResponse);
						}
					}
					// Reached when parseObject returned null, for example for an empty body. The
					// caller then receives a response carrying only the network error message.
					if(null == commonResponse){
						commonResponse = new CommonResponse();
						commonResponse.setMessage("服务访问异常，确认网络连接是否正常！");
					}
				}
        	}else{
        		// When offline and no cached copy exists, the blank CommonResponse created at the
        		// top is returned with no message set.
        		if(cache){
	        		Serializable object = requestCache.get(key);
	        		if(null!=object){
	        			commonResponse = (CommonResponse)object;
	        			LogUtil.d(TAG, "cached key="+key);
						LogUtil.d(TAG, "cached data="+commonResponse);
	        		}
        		}
        	}
    	}catch(HttpException e){
    		LogUtil.e(TAG, "", e);
    		// On an HTTP error, a cached copy is returned if caching is enabled. Otherwise the
    		// result is a new response carrying the network error message.
    		Serializable object = cache ? requestCache.get(key) : null;
    		if(null!=object){
    			commonResponse = (CommonResponse)object;
    		}else{
    			commonResponse = new CommonResponse();
    			commonResponse.setMessage("服务访问异常，确认网络连接是否正常！");
    		}
    	}catch(Exception e){
    		LogUtil.e(TAG, "", e);
    		// Covers every other failure inside the try, such as JSON parse errors or a failed
    		// cast of a cached object, with the same fallback as the HTTP error case.
    		Serializable object = cache ? requestCache.get(key) : null;
    		if(null!=object){
    			commonResponse = (CommonResponse)object;
    		}else{
    			commonResponse = new CommonResponse();
    			commonResponse.setMessage("服务访问异常，确认网络连接是否正常！");
    		}
    	}
	    return commonResponse;
	}


	@Override
	public CommonResponse call(CommonRequest request) {
		return call(request,false,true);
	}
	
	
	@Override
	public void submitException(String message){
		Account account = appMain.getAccount();
		TerminalInfo terminal = appMain.getTerminalInfo();
		CommonRequest commonRequest = new CommonRequest();
		commonRequest.setLoginId(account.loginId);
		commonRequest.setService("remoteExceptionService");
		commonRequest.setMethod("submitException");
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("message", message);
		params.put("loginId", account.getLoginId());
		params.put("clientOS", terminal.getClientOs());
		params.put("clientVersion", terminal.getAppVersion());
		params.put("OSVersion", terminal.getVersion());
		params.put("mobilephoneModel", terminal.getModel());
		commonRequest.setParams(params);
		//本次访问不需要cache结果;
		call(commonRequest);
	}
	
	
	
	/**
	 * Fetches one page of ten articles for a channel. The request is cached, and a network load is
	 * forced only when the condition carries a start time.
	 */
	public PageData loadArticleList(ArticleSearchCondition condition) {
		Account account = appMain.getAccount();
    	CommonRequest commonRequest = new CommonRequest();
    	commonRequest.setLoginId(account.loginId);
    	commonRequest.setService("remoteImgtextContentService");
    	commonRequest.setMethod("search");
		String channelId = condition.getChannelId();
		Integer startIndex = condition.getStartIndex();
		Date startTime = condition.getStartTime();
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("channelId", channelId);
		// startIndex/10 is integer division, so Math.ceil receives an already truncated value. For
		// example, 9 gives page 0, 15 gives page 1 and 25 gives page 2. A null, zero or negative
		// index always requests page 0.
		if(startIndex!=null && startIndex.intValue()>0){
			params.put("pageNumber", (int)(Math.ceil(startIndex/10)));
			params.put("pageSize", 10);
		}else{
			params.put("pageNumber", 0);
			params.put("pageSize", 10);
		}
		boolean forceLoad = false;
		// A start time becomes part of the request text and therefore of the cache key, so each
		// distinct time is cached separately.
		if(startTime!=null){
			params.put("startTime", startTime);
			forceLoad = true;
		}
		// regionId is sent only when it is present and is neither "-1" nor "63". Otherwise the
		// server receives no region filter.
		if(condition.getRegionId()!=null && !"-1".equals(condition.getRegionId()) && !"63".equals(condition.getRegionId())){
			params.put("regionId", condition.getRegionId());
		}
		commonRequest.setParams(params);
		//对于每次单页取回文章列表值进行缓存
		CommonResponse commonResponse = call(commonRequest,true,forceLoad);
		// parseArray yields the page's articles, which may be null when the response has no list
		// data, for example after an offline miss. totalCount is copied from the same response.
		List<Article> articles = JSONArray.parseArray(commonResponse.getDatasString(), Article.class);
        PageData pageData = new PageData();
        pageData.setData(articles);
        pageData.setTotalCount(commonResponse.getTotalCount());
		return pageData;
	}
    
    /**
     * Same paging, caching and start-time rules as loadArticleList, but the results are filtered
     * by specialId and no region filter is sent.
     */
    public PageData loadSpecialArticleList(ArticleSearchCondition condition){
    	Account account = appMain.getAccount();
    	CommonRequest commonRequest = new CommonRequest();
    	commonRequest.setLoginId(account.loginId);
    	commonRequest.setService("remoteImgtextContentService");
    	commonRequest.setMethod("search");
		String specialId = condition.getSpecialId();
		Date startTime = condition.getStartTime();
		Integer startIndex = condition.getStartIndex();
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("specialId", specialId);
		if(startIndex!=null && startIndex.intValue()>0){
			params.put("pageNumber", (int)(Math.ceil(startIndex/10)));
			params.put("pageSize", 10);
		}else{
			params.put("pageNumber", 0);
			params.put("pageSize", 10);
		}
		boolean forceLoad = false;
		if(startTime!=null){
			params.put("startTime", startTime);
			forceLoad = true;
		}
		commonRequest.setParams(params);
		CommonResponse commonResponse = call(commonRequest,true,forceLoad);
		List<Article> articles = JSONArray.parseArray(commonResponse.getDatasString(), Article.class);
        PageData pageData = new PageData();
        pageData.setData(articles);
        pageData.setTotalCount(commonResponse.getTotalCount());
		return pageData;
    }
    
   
	/**
	 * Fetches the top-news list for a channel from cache-enabled calls. startTime is always sent,
	 * even when it is null, and the same regionId exclusions as loadArticleList apply.
	 */
	public List<Article> loadTopArticleList(ArticleSearchCondition condition) {
		Account account = appMain.getAccount();
    	CommonRequest commonRequest = new CommonRequest();
		String channelId = condition.getChannelId();
		Date startTime = condition.getStartTime();
    	commonRequest.setLoginId(account.loginId);
    	commonRequest.setService("remoteImgtextContentService");
    	commonRequest.setMethod("searchTopNews");
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("channelId", channelId);
		params.put("startTime", startTime);
		if(condition.getRegionId()!=null && !"-1".equals(condition.getRegionId()) && !"63".equals(condition.getRegionId())){
			params.put("regionId", condition.getRegionId());
		}
		commonRequest.setParams(params);
		CommonResponse commonResponse = call(commonRequest,true,false);//不强制进行网络访问
		List<Article> articles = JSONArray.parseArray(commonResponse.getDatasString(), Article.class);
		return articles;
	}
	
	
	/**
	 * Fetches a single special by id, with cache fallback, and parses the single data object. The
	 * result is null when no data came back.
	 */
	public Special loadSpecialDeatil(String specialId) {
		Account account = appMain.getAccount();
    	CommonRequest commonRequest = new CommonRequest();
    	commonRequest.setLoginId(account.loginId);
    	commonRequest.setService("remoteSpecialService");
    	commonRequest.setMethod("getById");
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("specialId", specialId);
		commonRequest.setParams(params);
		CommonResponse commonResponse = call(commonRequest,true,false);//不强制进行网络访问
		Special special = JSONArray.parseObject(commonResponse.getDataString(),Special.class);
		return special;
	}


	/**
	 * Fetches one article with cache fallback. If the article has a title image that is not yet on
	 * disk, a background download of it is started. The article is returned immediately.
	 */
	public Article loadArticleDeatil(String id) {
		Account account = appMain.getAccount();
    	CommonRequest commonRequest = new CommonRequest();
    	commonRequest.setLoginId(account.loginId);
    	commonRequest.setService("remoteImgtextContentService");
    	commonRequest.setMethod("searchDetail");
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("id", id);
		commonRequest.setParams(params);
		
		CommonResponse commonResponse = call(commonRequest,true,false);
		final Article article = JSONArray.parseObject(commonResponse.getDataString(),Article.class);
    	
		if(null != article && StringUtils.isNotBlank(article.getTitleImg())){
			String imageUrl = article.getTitleImg();
	    	String filePath = LiNewsAppMain.DEFAULT_IMG_CACHE_PATH;
	    	// The local file name is the image cache directory plus the MD5 of the URL plus the
	    	// URL's text from its last '.', so one URL always maps to the same file.
	    	String fileName = filePath+MD5Util.md5(article.getTitleImg())
	    						+imageUrl.substring(imageUrl.lastIndexOf('.'));
	    	if(!FileUtils.checkFilePathExists(fileName)){
	    		// The download runs asynchronously. Only on success is the article's local title
	    		// image path set, which may happen after the caller has already received the
	    		// article. Failures are ignored.
	    		httpUtils.download(imageUrl, fileName, true, true, new RequestCallBack<File>(){
				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					String fileFullName = responseInfo.result.getPath();
					article.setLocalTitleImg(fileFullName);//文件下载成功后,更新文章标题图地址为本地文件地址
				}
				@Override
				public void onFailure(HttpException error, String msg) {
				}
				});
	    	}
		}
		return article;
	}

	
	/**
	 * Pages through the comments of one article in a channel. It uses the same ten-per-page
	 * numbering, caching and start-time forcing as the article lists.
	 */
	public PageData loadCommentList(String channelId,String articleId,Date startTime,Integer startIndex) {
		Account account = appMain.getAccount();
    	CommonRequest commonRequest = new CommonRequest();
    	commonRequest.setLoginId(account.loginId);
    	commonRequest.setService("remoteCommentService");
    	commonRequest.setMethod("search");
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("contentId", articleId);
		params.put("channelId", channelId);
		if(startIndex!=null && startIndex.intValue()>0){
			params.put("pageNumber", (int)(Math.ceil(startIndex/10)));
			params.put("pageSize", 10);
		}else{
			params.put("pageNumber", 0);
			params.put("pageSize", 10);
		}
		boolean forceLoad = false;
		if(startTime!=null){
			params.put("startTime", startTime);
			forceLoad = true;
		}
		commonRequest.setParams(params);
		CommonResponse commonResponse = call(commonRequest,true,forceLoad);
		List<Comment> comments = JSONArray.parseArray(commonResponse.getDatasString(),Comment.class);
		
        PageData pageData = new PageData();
        pageData.setData(comments);
        pageData.setTotalCount(commonResponse.getTotalCount());
		return pageData;
	}
	
	
	/**
	 * Lists the current account's own comments by sending its loginId as memberId. Paging and
	 * caching work as in loadCommentList.
	 */
	public PageData searchMyComments(Date startTime,Integer startIndex) {
		Account account = appMain.getAccount();
    	CommonRequest commonRequest = new CommonRequest();
    	commonRequest.setLoginId(account.loginId);
    	commonRequest.setService("remoteCommentService");
    	commonRequest.setMethod("search");
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("memberId", account.loginId);
		if(startIndex!=null && startIndex.intValue()>0){
			params.put("pageNumber", (int)(Math.ceil(startIndex/10)));
			params.put("pageSize", 10);
		}else{
			params.put("pageNumber", 0);
			params.put("pageSize", 10);
		}
		boolean forceLoad = false;
		if(startTime!=null){
			params.put("startTime", startTime);
			forceLoad = true;
		}
		commonRequest.setParams(params);
		CommonResponse commonResponse = call(commonRequest,true,forceLoad);
		List<Comment> comments = JSONArray.parseArray(commonResponse.getDatasString(),Comment.class);
		
        PageData pageData = new PageData();
        pageData.setData(comments);
        pageData.setTotalCount(commonResponse.getTotalCount());
		return pageData;
	}
	
	
	/**
	 * Submits a comment without cache fallback. The author fields come from the Comment itself,
	 * while the request's loginId comes from the current account.
	 */
	public CommonResponse submitComment(Comment comment) {
		Account account = appMain.getAccount();
    	CommonRequest commonRequest = new CommonRequest();
    	commonRequest.setLoginId(account.loginId);
    	commonRequest.setService("remoteCommentService");
    	commonRequest.setMethod("submitComment");
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("memberId", comment.getMemberId());
		params.put("memberName", comment.getMemberName());
		params.put("content", comment.getContent());
		params.put("contentId", comment.getContentId());
		// The device's current IP address is attached to the comment as submitIp.
		String ip = NetWorkUtil.getIpAddress(LiNewsAppMain.instance().getApplicationContext());
		params.put("submitIp", ip);
		commonRequest.setParams(params);
		CommonResponse commonResponse = call(commonRequest);
		return commonResponse;
	}

	
	/**
	 * Sends feedback using only values already stored on the Feedback object, including its own
	 * submitIP, clientOS and device fields. There is no cache fallback.
	 */
	public CommonResponse submitFeedback(Feedback feedback) {
		Account account = appMain.getAccount();
    	CommonRequest commonRequest = new CommonRequest();
    	commonRequest.setLoginId(account.loginId);
    	commonRequest.setService("remoteFeedbackService");
    	commonRequest.setMethod("submitFeedback");
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("submitIP", feedback.getSubmitIp());
		params.put("contact", feedback.getContact());
		params.put("content", feedback.getContent());
		params.put("clientOS", feedback.getClientOs());
		params.put("resolution", feedback.getResolution());
		params.put("clientVersion", feedback.getClientVersion());
		params.put("osVersion", feedback.getOsVersion());
		params.put("mobilephoneModel", feedback.getMobilephoneModel());
		commonRequest.setParams(params);
		CommonResponse commonResponse = call(commonRequest);
		return commonResponse;
	}


	/**
	 * Asks the server about this client's OS and app version. The reply is uncached, and
	 * accessEnableValidate relies on its success flag.
	 */
	public CommonResponse checkVersion() {
		Account account = appMain.getAccount();
		TerminalInfo terminalInfo = appMain.getTerminalInfo();
		CommonRequest commonRequest = new CommonRequest();
    	commonRequest.setLoginId(account.loginId);
    	commonRequest.setService("remoteClientVersionService");
    	commonRequest.setMethod("checkVersion");
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("clientOS", terminalInfo.getClientOs());
		params.put("clientVersion", terminalInfo.getAppVersion());
		commonRequest.setParams(params);
		CommonResponse commonResponse = call(commonRequest);
		return commonResponse;
	}
	
    
	/**
	 * The login request carries the loginId and password as params but sets no loginId on the
	 * CommonRequest itself, unlike the account-based calls.
	 */
	public CommonResponse login(Account account){
		CommonRequest commonRequest = new CommonRequest();
    	commonRequest.setService("remoteMemberService");
    	commonRequest.setMethod("login");
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("loginId", account.getLoginId());
		params.put("passwd", account.getPasswd());
		commonRequest.setParams(params);
		CommonResponse commonResponse = call(commonRequest);
		return commonResponse;
    }
    
    
	/**
	 * Requests a password recovery for the given loginId and email, with no cache fallback.
	 */
	public CommonResponse getPasswd(Account account){
		CommonRequest commonRequest = new CommonRequest();
    	commonRequest.setService("remoteMemberService");
    	commonRequest.setMethod("getPasswd");
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("loginId", account.getLoginId());
		params.put("email", account.getEmail());
		commonRequest.setParams(params);
		CommonResponse commonResponse = call(commonRequest);
		return commonResponse;
    }
    

	/**
	 * Sends the loginId and new password of the given account, uncached.
	 */
	public CommonResponse changePasswd(Account account){
		CommonRequest commonRequest = new CommonRequest();
    	commonRequest.setService("remoteMemberService");
    	commonRequest.setMethod("changePasswd");
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("loginId", account.getLoginId());
		params.put("passwd", account.getPasswd());
		commonRequest.setParams(params);
		CommonResponse commonResponse = call(commonRequest);
		return commonResponse;
    }
    
    
	/**
	 * Registers an account, uncached. The city is added only when the app has a known location.
	 */
	public CommonResponse register(Account account){
		CommonRequest commonRequest = new CommonRequest();
    	commonRequest.setService("remoteMemberService");
    	commonRequest.setMethod("register");
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("loginId", account.getLoginId());
		params.put("email", account.getEmail());
		params.put("mobilephone", account.getMobilephone());
		params.put("passwd", account.getPasswd());
		// The location is static on the app class and may be null before it has been obtained, so
		// the city key is then simply omitted.
		if(LiNewsAppMain.location!=null){
			params.put("city", LiNewsAppMain.location.getCity());
		}
		commonRequest.setParams(params);
		CommonResponse commonResponse = call(commonRequest);
		return commonResponse;
    }


	/**
	 * Updates profile fields for the given loginId. The city is included only when a location is
	 * known.
	 */
	public CommonResponse updateUserInfo(Account account){
		CommonRequest commonRequest = new CommonRequest();
    	commonRequest.setService("remoteMemberService");
    	commonRequest.setMethod("update");
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("loginId", account.getLoginId());
		params.put("email", account.getEmail());
		params.put("name", account.getName());
		params.put("mobilephone", account.getMobilephone());
		if(LiNewsAppMain.location!=null){
			params.put("city", LiNewsAppMain.location.getCity());
		}
		commonRequest.setParams(params);
		CommonResponse commonResponse = call(commonRequest);
		return commonResponse;
    }
    
    
	/**
	 * Asks whether a loginId is already taken. The answer is read from the returned response by
	 * the caller.
	 */
	public CommonResponse isExist(Account account){
    	CommonRequest commonRequest = new CommonRequest();
    	commonRequest.setService("remoteMemberService");
    	commonRequest.setMethod("isExist");
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("loginId", account.getLoginId());
		commonRequest.setParams(params);
		CommonResponse commonResponse = call(commonRequest);
		return commonResponse;
    }
    
    
	/**
	 * Performs a full-text article search in pages of ten, using the same page numbering as the
	 * list methods. channelId and keywords are sent only when non-null, and results fall back to
	 * cache.
	 */
	public PageData fullTextSearch(String channelId, String keywords,Integer startIndex) {
		CommonRequest commonRequest = new CommonRequest();
    	commonRequest.setService("remoteImgtextContentService");
    	commonRequest.setMethod("fullTextSearch");
		Map<String, Object> params = new HashMap<String,Object>();
		if(startIndex!=null && startIndex.intValue()>0){
			params.put("pageNumber", (int)(Math.ceil(startIndex/10)));
			params.put("pageSize", 10);
		}else{
			params.put("pageNumber", 0);
			params.put("pageSize", 10);
		}
		if(channelId!=null){
			params.put("channelId", channelId);
		}
		if(keywords!=null){
			params.put("keywords", keywords);
		}
		commonRequest.setParams(params);
		CommonResponse commonResponse = call(commonRequest,true,false);
		List<Article> articles = JSONArray.parseArray(commonResponse.getDatasString(), Article.class);
        PageData pageData = new PageData();
        pageData.setData(articles);
        pageData.setTotalCount(commonResponse.getTotalCount());
		return pageData;
	}


	/**
	 * Loads the child channels of parentId with cache fallback. The result is null when no list
	 * data is returned.
	 */
	public List<Channel> loadChannelList(String parentId) {
		CommonRequest commonRequest = new CommonRequest();
    	commonRequest.setService("remoteChannelService");
    	commonRequest.setMethod("getChildNodes");
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("parentId", parentId);
		commonRequest.setParams(params);
		CommonResponse commonResponse = call(commonRequest,true,false);
		List<Channel> channels=JSONArray.parseArray(commonResponse.getDatasString(), Channel.class);
		return channels;
	}

	
	/**
	 * Requests a splash image sized to the screen and returns its "img" value. It returns an empty
	 * string when there is no data or the value is null or empty.
	 */
	public String getIndexImg(){
		TerminalInfo terminal = appMain.getTerminalInfo();
		CommonRequest commonRequest = new CommonRequest();
		commonRequest.setService("remoteIndexImgService");
		commonRequest.setMethod("getSplashImage");
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("width", terminal.getScreenWidth());
		params.put("height", terminal.getScreenHeight());
		commonRequest.setParams(params);
		CommonResponse commonResponse = call(commonRequest,true,false);
		JSONObject indexResp = JSONArray.parseObject(commonResponse.getDataString(), JSONObject.class);
		// The "img" value is cast to String, so the server must send it as a string.
		if(indexResp!=null && !StringUtils.isNullOrEmpty((String)indexResp.get("img"))){
			return indexResp.get("img").toString();
		}
		return "";
	}
	
	
	/**
	 * Reports the device's IP address, OS, resolution, versions, network type, member and optional
	 * city, uncached.
	 */
	public CommonResponse submitAccessInfo(){
		Account account = appMain.getAccount();
		TerminalInfo terminalInfo = appMain.getTerminalInfo();
		CommonRequest commonRequest = new CommonRequest();
    	commonRequest.setLoginId(account.loginId);
    	commonRequest.setService("remoteAccessInfoService");
    	commonRequest.setMethod("submitAccessInfo");
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("accessIp", NetWorkUtil.getIpAddress(context));
		params.put("clientOS", terminalInfo.getClientOs());
		// Resolution is sent as width*height text, for example 720*1280.
		params.put("resolution", terminalInfo.getScreenWidth()+"*"+terminalInfo.getScreenHeight());
		params.put("clientVersion", terminalInfo.getAppVersion());
		params.put("osVersion", terminalInfo.getVersion());
		params.put("mobilephoneModel", terminalInfo.getModel());
		// Only WIFI, CMNET and CMWAP are reported by name. Any other type returned by getAPNType
		// is sent as "NONE".
		String networkType = "NONE";
		NetWorkUtil.NetType netType = NetWorkUtil.getAPNType(context);
		if(netType.equals(NetWorkUtil.NetType.WIFI)){
			networkType = "WIFI";
		}else if(netType.equals(NetWorkUtil.NetType.CMNET)){
			networkType = "CMNET";
		}else if(netType.equals(NetWorkUtil.NetType.CMWAP)){
			networkType = "CMWAP";
		}
		params.put("networkType",networkType);
		params.put("memberId", account.loginId);
		if(LiNewsAppMain.location!=null){
			params.put("city", LiNewsAppMain.location.getCity());
		}
		commonRequest.setParams(params);
		CommonResponse commonResponse = call(commonRequest);
		return commonResponse;
	}


	/**
	 * Access is allowed exactly when the version check's response reports success. A network
	 * failure therefore yields false, because that response has no cache fallback.
	 */
	public boolean accessEnableValidate() {
		CommonResponse commonResponse = checkVersion();
		return commonResponse.getSuccess();
	}

	
	/**
	 * Pushes locally stored favorites that have not been synchronized yet to the server. It does
	 * nothing for the "anonym" login or when there are none.
	 */
	public void synchronizeFavorite(){
		Account account = appMain.getAccount();
		if(!"anonym".equals(account.loginId)){
			CommonRequest commonRequest = new CommonRequest();
	    	commonRequest.setLoginId(account.loginId);
	    	commonRequest.setService("remoteMemberFavoritesService");
	    	commonRequest.setMethod("synchronizeFavorite");
			Map<String, Object> params = new HashMap<String,Object>();
			// A DbUtils handle on the app's database is created on every call, with transactions
			// allowed for the DAO.
			DbUtils dbUtils = DbUtils.create(context.getApplicationContext(), LiNewsAppMain.APP_NAME);
			dbUtils.configAllowTransaction(true);
			FavoriteDao favoriteDao = new FavoriteDao(dbUtils);
			params.put("memberId", account.loginId);
			List<Favorite> favorites = favoriteDao.searchNoSynchronized();
			// A null or empty list skips the request entirely, so no empty sync is ever sent.
			if(null!=favorites && !favorites.isEmpty()){
				params.put("favorites", favorites);
				commonRequest.setParams(params);
				CommonResponse commonResponse = call(commonRequest);
				// Favorites are marked as synced with "1" only after the server reports success.
				// On failure they remain pending for the next call.
				if(commonResponse.getSuccess()){
					for(Favorite favorite : favorites){
						favorite.setIssyn("1");
						favoriteDao.update(favorite);
					}
				}
			}
		}
	}


	/**
	 * Loads a page of hot words. Unlike the other list methods, the raw startIndex is sent as is,
	 * without converting it to a page number.
	 */
	public PageData loadHotwordsList(int startIndex) {
		Account account = appMain.getAccount();
    	CommonRequest commonRequest = new CommonRequest();
    	commonRequest.setLoginId(account.loginId);
    	commonRequest.setService("remoteHotwordsService");
    	commonRequest.setMethod("search");
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("startIndex", startIndex);
		commonRequest.setParams(params);
		CommonResponse commonResponse = call(commonRequest,true,false);//分页加载，不进行强制同步
		List<HotWords> hotWordsList = JSONArray.parseArray(commonResponse.getDatasString(), HotWords.class);
		
        PageData pageData = new PageData();
        pageData.setData(hotWordsList);
        pageData.setTotalCount(commonResponse.getTotalCount());
		return pageData;
	}


	/**
	 * Sends the local channel version uncached and returns the parsed data object. The result is
	 * null when the response carries no data.
	 */
	public JSONObject checkChannelUpdate(Integer version) {
		Account account = appMain.getAccount();
    	CommonRequest commonRequest = new CommonRequest();
    	commonRequest.setLoginId(account.loginId);
    	commonRequest.setService("remoteChannelService");
    	commonRequest.setMethod("checkUpdate");
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("version", version);
		commonRequest.setParams(params);
		CommonResponse commonResponse = call(commonRequest);
		JSONObject data = JSONArray.parseObject(commonResponse.getDataString());
		return data;
	}


	/**
	 * Same as checkChannelUpdate, but for the region service.
	 */
	public JSONObject checkRegionUpdate(Integer version) {
		Account account = appMain.getAccount();
    	CommonRequest commonRequest = new CommonRequest();
    	commonRequest.setLoginId(account.loginId);
    	commonRequest.setService("remoteRegionService");
    	commonRequest.setMethod("checkUpdate");
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("version", version);
		commonRequest.setParams(params);
		CommonResponse commonResponse = call(commonRequest);
		JSONObject data = JSONArray.parseObject(commonResponse.getDataString());
		return data;
	}


	/**
	 * Loads the child regions of parentId with cache fallback, parsed into Region objects.
	 */
	public List<Region> loadRegionList(String parentId) {
		Account account = appMain.getAccount();
		CommonRequest commonRequest = new CommonRequest();
    	commonRequest.setLoginId(account.loginId);
    	commonRequest.setService("remoteRegionService");
    	commonRequest.setMethod("getChildNodes");
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("parentId", parentId);
		commonRequest.setParams(params);
		CommonResponse commonResponse = call(commonRequest,true,false);//不进行强制同步
		List<Region> regions = JSONArray.parseArray(commonResponse.getDatasString(), Region.class);
		return regions;
	}
	
	
	/**
	 * Fetches stock info with no params, so every call shares one cache key per login.
	 */
	public List<StockInfo> getStockInfo(){
		Account account = appMain.getAccount();
		CommonRequest commonRequest = new CommonRequest();
    	commonRequest.setLoginId(account.loginId);
    	commonRequest.setService("remoteStockService");
    	commonRequest.setMethod("getStockInfo");
		Map<String, Object> params = new HashMap<String,Object>();
		commonRequest.setParams(params);
		CommonResponse commonResponse = call(commonRequest,true,false);//不进行强制同步
		List<StockInfo> stockInfos = JSONArray.parseArray(commonResponse.getDatasString(), StockInfo.class);
		return stockInfos;
	}


	/**
	 * Fetches push messages for this terminal, identified by its IMSI and the current login, with
	 * no cache fallback. The result is parsed as articles.
	 */
	public List<Article> loadPushMessages(){
		Account account = appMain.getAccount();
		TerminalInfo terminalInfo = appMain.getTerminalInfo();
    	CommonRequest commonRequest = new CommonRequest();
    	commonRequest.setLoginId(account.loginId);
    	commonRequest.setService("remotePushMessageService");
    	commonRequest.setMethod("getPushMessages");
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("terminalId", terminalInfo.getImsi());
		params.put("loginId", account.loginId);
		commonRequest.setParams(params);
		CommonResponse commonResponse = call(commonRequest);
		List<Article> articles=JSONArray.parseArray(commonResponse.getDatasString(), Article.class);
		return articles;
	}
	
	
}
