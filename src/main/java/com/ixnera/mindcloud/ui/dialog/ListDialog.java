/*
 * Bottom-anchored dialog with a list and one button, inflated from dialog_authorized_house, that
 * passes item taps and the button tap to the ListDialogInterface given at construction. The
 * adapter is fetched from that interface once, while the views are built in the constructor.
 * Owners refresh rows through notifyDateChange and relabel the button through setButtonText.
 * Window width and transparency are set on the first show only.
 */
package com.ixnera.mindcloud.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.ixnera.mindcloud.R;

public class ListDialog extends Dialog implements View.OnClickListener,AdapterView.OnItemClickListener {
    private View rootView;
    private ListView listView;
    private Button button;
    private ListDialogInterface listDialogInterface;
    /**
     * Window layout is applied only on the first show; later shows keep the attributes already on
     * the window.
     */
    private boolean firstShow=true;

    public interface ListDialogInterface{
        BaseAdapter getAdapter();
        void onButtonClick();
        void onItemClick(int position);
    }

    public ListDialog(@NonNull Context context, ListDialogInterface listDialogInterface) {
        super(context,R.style.dialog);

        this.listDialogInterface=listDialogInterface;

        // initView looks up children in rootView, so it must run after this inflation;
        // setContentView then shows the built tree.
        rootView= LayoutInflater.from(context).inflate(R.layout.dialog_authorized_house,null);
        initView();
        setContentView(rootView);
    }

    private void initView(){
        listView= (ListView) rootView.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        // With a null interface the list has no adapter, so notifyDateChange does nothing and
        // clicks are ignored.
        if (listDialogInterface!=null){
            listView.setAdapter(listDialogInterface.getAdapter());
        }
        button= (Button) rootView.findViewById(R.id.button);
        button.setOnClickListener(this);
    }

    public void setButtonText(String text){
        button.setText(text);
    }

    /**
     * Call after changing the data behind the adapter so visible rows are redrawn. The cast holds
     * because the only adapter set is the BaseAdapter from the interface.
     */
    public void notifyDateChange(){
        if (listView.getAdapter()!=null){
            ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void show() {
        super.show();

        if (firstShow){
            Window window=getWindow();
            window.setGravity(Gravity.BOTTOM);//显示在底部，宽度铺满屏幕
            WindowManager.LayoutParams p = window.getAttributes();
            // Width is the full display width in pixels, so the dialog spans the screen. An alpha
            // of 0.9 makes the whole window slightly translucent.
            p.width=getWindow().getWindowManager().getDefaultDisplay().getWidth();
            p.alpha=0.9f;
            window.setAttributes(p);
            firstShow=false;
        }
    }

    /**
     * Only the single button registers this listener, so any click here is a button click.
     */
    @Override
    public void onClick(View view) {
        if (listDialogInterface!=null){
            listDialogInterface.onButtonClick();
        }
    }

    /**
     * Only the position is passed on; the row id from the adapter is dropped.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (listDialogInterface!=null){
            listDialogInterface.onItemClick(position);
        }
    }
}
