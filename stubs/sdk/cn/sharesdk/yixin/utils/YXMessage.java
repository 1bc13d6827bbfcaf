// Stand-in for ShareSDK's YXMessage: a message received from the Yixin app (no members are used by the app).
package cn.sharesdk.yixin.utils;

public class YXMessage {
}
