/*
 * Stand-in for the OPPO push SDK (com.heytap.mcssdk), which is not served here.
 * An entry of an alias/tag/account answer; the app only names the type, and the stand-in sends no
 * such answers.
 */
package com.heytap.mcssdk.mode;

public class SubscribeResult {
}
