package shop.ganyou.dialog.callback;

public interface DeleteBankCardCallBack
{
	/**
	 * Gets only the card id. Unlike most callbacks here, no dialog is passed.
	 */
	void deleteBankCardCallBack(int cardId);
}
