package com.igexin.sdk.message;

/** Stand-in for the Getui push SDK's GTCmdMessage (not served by any registry): the app reads none of its members. */
public class GTCmdMessage {
}
