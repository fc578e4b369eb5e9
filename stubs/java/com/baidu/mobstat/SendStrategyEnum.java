// Stand-in for Baidu Mobile Statistics' SendStrategyEnum (com.baidu.mobstat): when logs would be sent.
package com.baidu.mobstat;

public enum SendStrategyEnum
{
	APP_START, SET_TIME_INTERVAL
}
