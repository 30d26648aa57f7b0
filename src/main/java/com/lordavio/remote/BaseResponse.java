package com.lordavio.remote;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

/**
 * The server's reply envelope: {success, message, data, datas, totalCount}. Filled by fastjson
 * and kept in the request cache, so it is Serializable.
 */
public class BaseResponse implements Serializable
{
	private static final long serialVersionUID = 1L;

	private boolean success;
	private String message;
	private Object data;
	private List<Object> datas;
	private int totalCount;

	public boolean getSuccess()
	{
		return success;
	}

	public void setSuccess(boolean success)
	{
		this.success = success;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public Object getData()
	{
		return data;
	}

	public void setData(Object data)
	{
		this.data = data;
	}

	public List<Object> getDatas()
	{
		return datas;
	}

	public void setDatas(List<Object> datas)
	{
		this.datas = datas;
	}

	public int getTotalCount()
	{
		return totalCount;
	}

	public void setTotalCount(int totalCount)
	{
		this.totalCount = totalCount;
	}

	/** JSON object text of data; "{}" when there is none. */
	public String getDataString()
	{
		return data == null ? "{}" : JSON.toJSONString(data);
	}

	/** JSON array text of datas; "[]" when there is none. */
	public String getDatasString()
	{
		return datas == null ? "[]" : JSON.toJSONString(datas);
	}

	/** True when data is present or datas is not empty. */
	public boolean hasData()
	{
		return data != null || (datas != null && !datas.isEmpty());
	}

	@Override
	public String toString()
	{
		return "success=" + success + ", message=" + message + ", totalCount=" + totalCount + ", data="
				+ JSON.toJSONString(data) + ", datas=" + JSON.toJSONString(datas);
	}
}
