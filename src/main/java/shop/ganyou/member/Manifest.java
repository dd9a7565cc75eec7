/*
 * Holds the push-service permission string as a nested permission constant.
 */
package shop.ganyou.member;

public final class Manifest {

    public static final class permission {

        /** 推送服务权限 */
        public static final String member = "getui.permission.GetuiService.shop.ganyou.member";
    }
}
