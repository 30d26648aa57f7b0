/*
 * Turns a request into string key/value pairs, with its params encoded as JSON by fastjson. The
 * JSON setup formats dates with milliseconds and writes most nulls as empty or default values.
 */
package com.lordavio.remote;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.SimpleDateFormatSerializer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求
 */
public class CommonRequest extends BaseRequest {
	
    /**
     * map 格式
     * @return Map<String,String>
     */
    public Map<String,String> toMap(){
    	// Only loginId, service, method and params are copied; params is the one value that is
    	// serialised rather than stored as-is.
    	Map<String,String> remap=new HashMap<String, String>();
    	remap.put("loginId", this.loginId);
    	remap.put("service", this.service);
    	remap.put("method", this.method);
    	remap.put("params", toJSONString(this.params));
    	return remap;
    }

    

    /**
     * A new SerializeConfig is built on every call, so a Date is always written as text such as
     * "yyyy-MM-dd HH:mm:ss.SSS", never as a number.
     */
    public static String toJSONString(Object data) {
        SerializeConfig mapping = new SerializeConfig();
        mapping.put(Date.class, new SimpleDateFormatSerializer("yyyy-MM-dd HH:mm:ss.SSS"));

        // With these features a null String field becomes "", a null Boolean false, a null number
        // 0 and a null list [], while null map entries are still written out.
        SerializerFeature[] features = {
                // 转换为 ""
                SerializerFeature.WriteNullStringAsEmpty,
                // Boolean采用 false/true
                SerializerFeature.WriteNullBooleanAsFalse,
                SerializerFeature.WriteNullNumberAsZero,
                SerializerFeature.WriteNullListAsEmpty,
                // 字段为null, 转为val(null)
                SerializerFeature.WriteMapNullValue,
                // 日期格式
                SerializerFeature.WriteDateUseDateFormat
        };
        return JSON.toJSONString(data, mapping, features);
    }
    

    @Override
    public String toString() {
        return super.toString();
    }
}
