package com.lordavio.remote;

/**
 * SOA API 接口定义
 */
public interface ApiClient {
    /**
     * 与SERVER端通信，发送 request， 得到 response结果
     * @param request CommonRequest
     */
    CommonResponse call(CommonRequest request);

    /**
     * 提交异常
     * @param exceptionInfo
     */
    void submitException(String exceptionInfo);
}
