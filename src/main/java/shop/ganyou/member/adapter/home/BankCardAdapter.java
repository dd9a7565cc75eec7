/*
 * Lists the user's bank cards with logo, bank name and card number, and keeps one card marked as
 * checked through the base class's checkIdx. A tap passes the row's position to activeIndex. A
 * long press opens a delete dialog for that card. When the dialog calls back, the card is removed
 * and checkIdx is shifted so the mark stays on the same card.
 */
package shop.ganyou.member.adapter.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import shop.ganyou.bean.GYBean;
import shop.ganyou.dialog.DeleteBankCardDialog;
import shop.ganyou.dialog.callback.DeleteBankCardCallBack;
import shop.ganyou.member.R;
import shop.ganyou.member.adapter.BaseRecyclerAdapter;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.ViewUtils;

public class BankCardAdapter extends BaseRecyclerAdapter<GYBean.SysBank, BankCardAdapter.BankCardHolder> implements View.OnLongClickListener, DeleteBankCardCallBack {

    public BankCardAdapter(Context context) {
        super(context);
        // With -1 no position equals checkIdx, so no card starts out checked.
        setCheckIdx(-1);
    }

    @Override
    public BankCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BankCardHolder(inflater.inflate(R.layout.item_bank_card, parent, false));
    }

    @Override
    public void onBindViewHolder(BankCardHolder holder, int position) {
        GYBean.SysBank item = getPosition(position);
        holder.bankRoot.setTag(position);
        holder.bankRoot.setOnClickListener(this);
        holder.bankRoot.setOnLongClickListener(this);
        // The check mark is shown through the activated state rather than visibility, so the
        // layout's state drawables decide its look.
        holder.checkStatus.setActivated(position == checkIdx);
        ImageLoader.getInstance().displayImage(AppUtils.mergeImageUrl(item.getLogo()), holder.bankImg, AppUtils.options);
        holder.bankName.setText(item.getBank());
        holder.bankNo.setText(item.getCardno());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            activeIndex((int) v.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true below consumes the long press, so Android does not also deliver a click
        // to the same row.
        int position = (int) v.getTag();
        // One dialog is created on first use and then reused, and update loads it with the pressed
        // card and its index each time.
        if (deleteBankCardDialog == null)
            deleteBankCardDialog = new DeleteBankCardDialog(context, this);
        deleteBankCardDialog.update(getPosition(position), position);
        AppUtils.showDialog(deleteBankCardDialog);
        return true;
    }

    /**
     * Stays null until the first long press.
     */
    DeleteBankCardDialog deleteBankCardDialog;


    @Override
    public void deleteBankCardCallBack(int position) {
        // Card indices shift once an item is removed. Example: checkIdx 3 and position 1 deleted
        // gives 2; position 3 deleted gives -1; position 5 deleted leaves 3.
        remove(position);
        if (position == checkIdx)
            checkIdx = -1;
        else if (position < checkIdx)
            checkIdx--;
        // The whole list is rebound because every row after the removed one now has a new position
        // in its tag.
        notifyDataSetChanged();
    }

    public static final class BankCardHolder extends RecyclerView.ViewHolder {
        View bankRoot;
        ImageView bankImg;
        TextView bankName, bankNo;
        View checkStatus;

        public BankCardHolder(View itemView) {
            super(itemView);
            bankRoot = ViewUtils.findViewById(itemView, R.id.item_bank_root);
            bankImg = ViewUtils.findViewById(itemView, R.id.item_bank_img);
            bankName = ViewUtils.findViewById(itemView, R.id.item_bank_name);
            bankNo = ViewUtils.findViewById(itemView, R.id.item_bank_no);
            checkStatus = ViewUtils.findViewById(itemView, R.id.item_check_status);
        }
    }
}
