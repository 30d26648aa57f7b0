/*
 * Response type that adds nothing beyond its base class.
 */
package com.lordavio.remote;

/**
 * 响应
 */
public class CommonResponse extends BaseResponse {

    @Override
    public String toString() {
        return super.toString();
    }
}
