package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Getui push SDK's PushManager (not served by any registry). Once both
 * initialize and registerPushIntentService have been called, it starts the registered
 * GTIntentService with this install's client id (a random id kept in SharedPreferences "getui"),
 * once per application context. deliver() is the entry a run uses to play the push server.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Class<?> pushService, intentService;
    private Context clientIdSentTo;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, Class<?> userServiceClass) {
        pushService = userServiceClass;
        connect(context);
    }

    public synchronized void registerPushIntentService(Context context, Class<?> userIntentServiceClass) {
        intentService = userIntentServiceClass;
        connect(context);
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return true;
    }

    /** Plays the push server: hands one pass-through message to the registered intent service. */
    public synchronized void deliver(Context context, String taskId, String messageId, byte[] payload) {
        if (intentService == null) throw new IllegalStateException("no push intent service registered");
        context.startService(intent(context, GTIntentService.MESSAGE_DATA).putExtra(GTIntentService.APPID, "")
                .putExtra(GTIntentService.TASK_ID, taskId).putExtra(GTIntentService.MESSAGE_ID, messageId)
                .putExtra(GTIntentService.PAYLOAD, payload).putExtra(GTIntentService.PKG, context.getPackageName()));
    }

    private void connect(Context context) {
        Context app = context.getApplicationContext();
        if (pushService == null || intentService == null || app == clientIdSentTo) return;
        clientIdSentTo = app;
        context.startService(intent(context, GTIntentService.CLIENTID));
    }

    private Intent intent(Context context, int action) {
        return new Intent(context, intentService).putExtra(GTIntentService.ACTION, action)
                .putExtra(GTIntentService.CLIENT_ID, clientId(context));
    }

    private static String clientId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui", Context.MODE_PRIVATE);
        String cid = prefs.getString("cid", null);
        if (cid == null) prefs.edit().putString("cid", cid = UUID.randomUUID().toString().replace("-", "")).apply();
        return cid;
    }
}
