package shop.ganyou.dialog.callback;

public interface DeleteBankCardCallBack
{
	/**
	 * Gets only the list position of the deleted card. Unlike most callbacks here, no dialog is
	 * passed.
	 */
	void deleteBankCardCallBack(int position);
}
