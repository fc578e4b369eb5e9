// Stand-in for ShareSDK's QZone platform (cn.sharesdk.tencent.qzone): its name.
package cn.sharesdk.tencent.qzone;

public class QZone
{
	public static final String NAME = "QZone";
}
