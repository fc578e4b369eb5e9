package com.bradavo.mall.net;

import com.teltenor.event.BaseEvent;

/**
 * 
 * <p>
 * java类实现描述 后台标志
 * 
 */
public class BackEvent extends BaseEvent {
}
