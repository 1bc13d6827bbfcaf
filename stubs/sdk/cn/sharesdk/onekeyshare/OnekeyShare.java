// Stand-in for ShareSDK's OnekeyShare class: only used as a field/parameter type by the app.
package cn.sharesdk.onekeyshare;

/**
 * This stub has no members. ShareSDK's OnekeyShare builds and shows a share menu.
 */
public class OnekeyShare {
}
