// Stand-in for the OPPO push SDK's SubscribeResult (not served by any registry); no push ever arrives.
package com.coloros.mcssdk.mode;

public class SubscribeResult {
}
