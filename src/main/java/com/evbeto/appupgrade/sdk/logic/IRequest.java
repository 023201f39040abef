package com.evbeto.appupgrade.sdk.logic;

/**
 * 使用Builder模式的参数接口，没有具体方法
 */
public interface IRequest {
}
