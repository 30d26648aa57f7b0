package com.lordavio.remote;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Map;
import java.util.TreeMap;

/**
 * A remote call: who calls (loginId), which service and method, and the method's parameters.
 */
public class BaseRequest
{
	protected String loginId;
	protected String service;
	protected String method;
	protected Map<String, Object> params;

	public String getLoginId()
	{
		return loginId;
	}

	public void setLoginId(String loginId)
	{
		this.loginId = loginId;
	}

	public String getService()
	{
		return service;
	}

	public void setService(String service)
	{
		this.service = service;
	}

	public void setMethod(String method)
	{
		this.method = method;
	}

	public void setParams(Map<String, Object> params)
	{
		this.params = params;
	}

	/**
	 * Built only from the content, with parameters in key order, so equal requests give equal
	 * text (it is the response-cache key).
	 */
	@Override
	public String toString()
	{
		return "loginId=" + loginId + "&service=" + service + "&method=" + method + "&params="
				+ JSON.toJSONString(params == null ? null : new TreeMap<String, Object>(params),
						SerializerFeature.MapSortField, SerializerFeature.WriteMapNullValue);
	}
}
