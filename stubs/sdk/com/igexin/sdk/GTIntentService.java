package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Stand-in for the Getui push SDK's GTIntentService (not served by any registry): the app's
 * receiving service. PushManager starts it with an intent whose extras onStartCommand hands to the
 * one matching callback.
 */
public abstract class GTIntentService extends Service {
    static final String ACTION = "gt.action", PID = "gt.pid", CLIENT_ID = "gt.clientid", ONLINE = "gt.online",
            APPID = "gt.appid", TASK_ID = "gt.taskid", MESSAGE_ID = "gt.messageid", PAYLOAD = "gt.payload", PKG = "gt.pkg";
    static final int SERVICE_PID = 1, CLIENTID = 2, MESSAGE_DATA = 3, ONLINE_STATE = 4, COMMAND_RESULT = 5;

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            switch (intent.getIntExtra(ACTION, 0)) {
                case SERVICE_PID: onReceiveServicePid(this, intent.getIntExtra(PID, Process.myPid())); break;
                case CLIENTID: onReceiveClientId(this, intent.getStringExtra(CLIENT_ID)); break;
                case MESSAGE_DATA:
                    onReceiveMessageData(this, new GTTransmitMessage(intent.getStringExtra(APPID), intent.getStringExtra(TASK_ID),
                            intent.getStringExtra(MESSAGE_ID), intent.getByteArrayExtra(PAYLOAD), intent.getStringExtra(PKG),
                            intent.getStringExtra(CLIENT_ID)));
                    break;
                case ONLINE_STATE: onReceiveOnlineState(this, intent.getBooleanExtra(ONLINE, false)); break;
                // The command result reaches the app as an object with no fields here, whereas the
                // Getui SDK's GTCmdMessage reports which command finished.
                case COMMAND_RESULT: onReceiveCommandResult(this, new GTCmdMessage()); break;
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
