/*
 * An empty BaseEvent subclass; subscribers can tell it apart only by its type.
 */
package com.bradavo.mall.net;

import com.teltenor.event.BaseEvent;

public class ActivityResultEvent extends BaseEvent {
}
