package com.bradavo.mall.net;

import com.teltenor.event.BaseEvent;

/**
 * 
 * <p>
 * java类实现描述 退出域通知
 * 
 */
public class ExitEvent extends BaseEvent {
}
