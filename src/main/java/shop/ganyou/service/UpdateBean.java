/*
 * JSON bean for the update check response; only versionCode is mapped from it.
 */
package shop.ganyou.service;

/**
 * 版本检查接口（/softupdate/member.html）返回的JSON
 */
public class UpdateBean {

    private int versionCode;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
