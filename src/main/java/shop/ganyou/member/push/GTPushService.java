package shop.ganyou.member.push;

/** The push SDK's service, subclassed so the app names it in PushManager.initialize and runs it in its own process. */
public class GTPushService extends com.igexin.sdk.PushService {
}
