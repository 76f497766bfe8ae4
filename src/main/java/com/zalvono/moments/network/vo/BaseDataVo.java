/*
 * Adds a typed data payload to the common success-and-error envelope; each reply model fixes T.
 */
package com.zalvono.moments.network.vo;

public class BaseDataVo<T> extends BaseVo {
    T data;

    public T getData() {
        return data;
    }
}
