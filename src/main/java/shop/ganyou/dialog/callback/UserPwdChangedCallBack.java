package shop.ganyou.dialog.callback;

public interface UserPwdChangedCallBack {

	/**
	 * changed tells whether the change went through; pwd is then the new password, else null. No
	 * dialog is passed.
	 */
	void pwdChangeCallBack(boolean changed, String pwd);
}
