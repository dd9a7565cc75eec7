package shop.ganyou.dialog.callback;

public interface UserPwdChangedCallBack {

	/**
	 * isPayPwd tells which of the two passwords pwd belongs to. No dialog is passed.
	 */
	void pwdChangeCallBack(boolean isPayPwd, String pwd);
}
