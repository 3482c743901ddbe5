/*
 * Multi-select list of check-in records built on ListDialog. Each row shows a structure name with
 * a check box, and the box state is stored in the record's flag field (1 for checked, 0 for
 * unchecked). The records arrive later through setTenantsList, which refreshes the rows. The ok
 * button reports the checked records' names and directories to the listener and then closes the
 * dialog. Flags are written into the caller's own record objects, so selections stay in that list
 * across shows.
 */
package com.ixnera.mindcloud.ui.face;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.bean.CheckInRecordBean;
import com.ixnera.mindcloud.ui.dialog.ListDialog;

import java.util.List;

public class AuthorizedDialog {

    private Context context;
    private ListDialog authorizedDialog;//授权列表
    private List<CheckInRecordBean> mTenantsList;

    public AuthorizedDialog(Activity context){
        this.context=context;
        // Field initialisers run before this constructor body, so authorizedListDialogInterface
        // and its adapter already exist here. mTenantsList is still null, so the list starts with
        // zero rows.
        authorizedDialog=new ListDialog(context, authorizedListDialogInterface);
        authorizedDialog.setCanceledOnTouchOutside(true);
        // The button works as confirmation and is labelled with R.string.ok.
        authorizedDialog.setButtonText(this.context.getString(R.string.ok));
    }

    /**
     * 回调
     */
    private AuthorizedListener authorizedListener;

    public void setAuthorizedListener(AuthorizedListener authorizedListener) {
        this.authorizedListener = authorizedListener;
    }

    public void setTenantsList(List<CheckInRecordBean> mTenantsList) {
        // Only the reference is stored. Rows reread this list on every getView, so changes to it
        // appear after notifyDateChange.
        this.mTenantsList = mTenantsList;
        authorizedDialog.notifyDateChange();
    }

    public void show() {
        authorizedDialog.show();
    }

    /**
     *  回调接口
     */
    public interface AuthorizedListener{
        /**
         * Both arrays have one slot per record in the list and share indices, and unchecked
         * records leave null at their index. For example, three records with only the second
         * checked give names {null, name1, null}.
         */
        void onSelectedAuthorized(String[] names,String[] directories);
    }

    /**
     * 勾选状态变化的监听
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            Log.e("AuthorizedDialog",String.format("onCheckedChanged tag=%d,isChecked=%s", compoundButton.getTag(), isChecked));
            // The tag is the row position set in getView; it is unboxed to index mTenantsList.
            int position= (int) compoundButton.getTag();
            if(isChecked) {
                mTenantsList.get(position).flag = 1;
            }else{
                mTenantsList.get(position).flag = 0;
            }
        }
    };

    private BaseAdapter authorizedHouseAdapter=new BaseAdapter() {
        @Override
        public int getCount() {
            // Zero rows until setTenantsList supplies a list.
            return mTenantsList==null?0:mTenantsList.size();
        }

        @Override
        public Object getItem(int i) {
            // The dialog only uses positions, which index mTenantsList directly, so item and id
            // are not needed.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A recycled row reuses the ViewHolder stored in its tag, so the view lookups happen
            // once per inflated row.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_authorized_house,null);
                viewHolder.textView = (TextView) view.findViewById(R.id.text);
                viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // The tag must be updated before setChecked. Otherwise the listener fired by
            // setChecked on a recycled row would write this row's state into the previous row's
            // record.
            viewHolder.checkBox.setTag(i);
            // The listener is attached before setChecked, so the programmatic toggle below calls
            // it. Because it just writes back the flag that was read, the data is left unchanged.
            viewHolder.checkBox.setOnCheckedChangeListener(checkedChangeListener);
            if(mTenantsList.get(i).flag==1){
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
            viewHolder.textView.setText(mTenantsList.get(i).getStructureName());
            return view;
        }

        class ViewHolder {
            TextView textView;
            CheckBox checkBox;
        }
    };

    private ListDialog.ListDialogInterface authorizedListDialogInterface=new ListDialog.ListDialogInterface() {
        @Override
        public BaseAdapter getAdapter() {
            return authorizedHouseAdapter;
        }

        @Override
        public void onButtonClick() {
            if (authorizedListener != null) {
                // The arrays are sized to the whole list, not to the number of checked records.
                String[] names = new String[mTenantsList.size()];
                String[] directories = new String[mTenantsList.size()];
                for (int i=0;i<mTenantsList.size();i++){
                    if(mTenantsList.get(i).flag==1) {
                        names[i] = mTenantsList.get(i).getStructureName();
                        directories[i] = mTenantsList.get(i).getStructureDirectory();
                    }
                }
                authorizedListener.onSelectedAuthorized(names, directories);
            }
            // The dialog closes whether or not a listener is set.
            authorizedDialog.dismiss();
        }

        // Row taps do nothing here; selection changes only through the check box.
        @Override
        public void onItemClick(int position) {

        }
    };
}
