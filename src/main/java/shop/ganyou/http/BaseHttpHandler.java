/*
 * Android Handler that routes each message by its what code to the wrapped HttpHandler:
 * RESPONSE_ERR goes to httpErr, RESPONSE_SUCCESS to httpSuccess, and any other code is ignored.
 */
package shop.ganyou.http;

import android.os.Handler;
import android.os.Message;

public final class BaseHttpHandler extends Handler {

	HttpHandler httpHandler;

	public BaseHttpHandler(HttpHandler httpHandler) {
		this.httpHandler = httpHandler;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// A null message or a null callback drops the message without logging.
		if(msg == null || httpHandler == null){
			return;
		}
		switch (msg.what) {
		case HttpResponseMsgType.RESPONSE_ERR:{
			try {
				// msg.obj must be an HttpResponseModel; a wrong type throws ClassCastException,
				// which is caught and logged like a callback failure.
				httpHandler.httpErr((HttpResponseModel) msg.obj);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.log(e.toString());
			}
			break;
		}
		case HttpResponseMsgType.RESPONSE_SUCCESS:{
			try {
				httpHandler.httpSuccess((HttpResponseModel) msg.obj);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.log(e.toString());
			}
			break;
		}
		default:
			break;
		}
	}

}
