package com.zenlevo.kompass.http;

/**
 * 上报接口的返回
 */
public class HttpResponse {
}
