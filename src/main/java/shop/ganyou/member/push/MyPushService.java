/*
 * Handles callbacks from the com.igexin push SDK. When a client id arrives, it is uploaded to the
 * server together with the logged-in member's account id. When a pass-through message arrives, its
 * payload is acknowledged and decoded as JSON. If the payload is marked for display, it is shown
 * as a system notification that opens MainActivity. The static counter cnt links message reception
 * to notification posting by serving as the notification id.
 */
package shop.ganyou.member.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import shop.ganyou.bean.GYBean;
import shop.ganyou.db.DBUtils;
import shop.ganyou.http.BaseHttpConnectPool;
import shop.ganyou.member.IUrlConstant;
import shop.ganyou.member.R;
import shop.ganyou.member.activity.MainActivity;

public class MyPushService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.d("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);

        final GYBean.SysAccount.Builder params = GYBean.SysAccount.newBuilder();
        // Pairs the push client id with the member's account, with mobileos sent as the string
        // "1"; the null handler means the upload's reply is not processed.
        params.setAccid(DBUtils.getLoginedUser().getMember().getAccid());
        params.setMobileid(clientid);
        params.setMobileos("1");
        BaseHttpConnectPool.getInstance().addRequest(IUrlConstant.PUSH_ID_UPLOAD_URL, params.build().toByteArray(), null);
    }

    /**
     * Counts payload-carrying messages received while the process lives; each value becomes a
     * notification id, so messages 1, 2 and 3 post separate notifications instead of replacing one
     * another. The count starts again from 0 in a new process.
     */
    private static int cnt;

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // Reports receipt of this task and message back to the push service with a feedback action
        // code; the returned boolean is only logged.
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        Log.d("GTIntentService", "call sendFeedbackMessage = " + (result ? "success" : "failed"));

        Log.d("GTIntentService", "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg + "\ncid = " + cid);

        if (payload == null) {
            Log.e("GTIntentService", "receiver payload = null");
        } else {
            // Bytes are decoded with the platform's default charset.
            String data = new String(payload);

            Log.d("GTIntentService", "receiver payload = " + data);
            // The counter is bumped before sendMessage, so the notification for this message uses
            // the new value.
            cnt++;
            sendMessage(data, 0);
        }

        Log.d("GTIntentService", "----------------------------------------------------------------------------------------------");
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    private void sendMessage(String data, int what) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = data;

        // The payload must be a JSON object with content, mos and type; mos is unboxed into an
        // int, so that key has to be present.
        JSONObject jsonObject = JSON.parseObject(data);
        String content = jsonObject.getString("content");
        int mos = jsonObject.getInteger("mos");
        String type = jsonObject.getString("type");

        // Only mos equal to 1 yields a notification, and any other value drops the message. Type
        // codes "1" to "8" pick a title, and any other code leaves the title empty. Example:
        // {"content":"paid","mos":1,"type":"3"} arriving as the fifth message posts notification 5
        // with the type 3 title and the text "paid".
        if (mos == 1) {
            String title = "";
            switch (type) {
                case "1":
                    title = "修改重要信息";
                    break;
                case "2":
                    title = "平台通知";
                    break;
                case "3":
                    title = "消费付款通知";
                    break;
                case "4":
                    title = "收款通知";
                    break;
                case "5":
                    title = "订单处理类通知";
                    break;
                case "6":
                    title = "账户操作";
                    break;
                case "7":
                    title = "营销类";
                    break;
                case "8":
                    title = "其他";
                    break;
            }

            notify(title, content, "", cnt);
        }
    }

    /**
     * Every call uses request code 0 and the same MainActivity intent, so all notifications share
     * one PendingIntent that opens the main screen.
     */
    public PendingIntent getDefalutIntent(int flags) {
        Intent intent = new Intent(this, MainActivity.class);
        return PendingIntent.getActivity(this, 0, intent, flags);
    }


    private void notify(String title, String content, String ext, int notificationId) {
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(title)
                .setContentText(content)
                .setContentIntent(getDefalutIntent(0))
                .setTicker(title)              //通知首次出现在通知栏，带上升动画效果的
                .setWhen(System.currentTimeMillis())         //通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
                .setPriority(Notification.PRIORITY_DEFAULT)     //设置该通知优先级
                .setOngoing(false)              //ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                .setDefaults(Notification.DEFAULT_ALL)      //向通知添加声音、闪灯和振动效果的最简单、最一致的方式是使用当前的用户默认设置
                .setLargeIcon(largeIcon)
                .setSmallIcon(R.mipmap.push_small);

        Notification notification = builder.build();
        // Auto-cancel removes the notification when the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Posting with an id that is already showing replaces that notification; cnt keeps the ids
        // distinct.
        notificationManager.notify(notificationId, notification);
    }
}
