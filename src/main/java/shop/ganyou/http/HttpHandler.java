/*
 * Receives responses; either method may throw, and BaseHttpHandler catches and logs that.
 */
package shop.ganyou.http;

public interface HttpHandler {

    public void httpSuccess(HttpResponseModel model) throws Exception;

    public void httpErr(HttpResponseModel model) throws Exception;

}
