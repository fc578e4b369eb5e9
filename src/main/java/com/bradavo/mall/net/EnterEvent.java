package com.bradavo.mall.net;

import com.teltenor.event.BaseEvent;

/**
 * <p>
 * java类实现描述 进入域时的提示
 *
 */
public class EnterEvent extends BaseEvent {
}
