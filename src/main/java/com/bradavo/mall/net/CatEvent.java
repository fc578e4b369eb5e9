/*
 * An empty BaseEvent subclass with no fields; subscribers can tell it apart only by its type.
 */
package com.bradavo.mall.net;

import com.teltenor.event.BaseEvent;

public class CatEvent extends BaseEvent {
}
