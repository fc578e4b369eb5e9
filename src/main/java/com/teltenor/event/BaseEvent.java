package com.teltenor.event;

/**
 * 事件基类
 */
public class BaseEvent {
}
