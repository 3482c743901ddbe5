/*
 * Single-choice picker of relationship labels built on ListDialog, with rows drawn from the static
 * relationships table and a cancel button. Tapping a row reports that label's string resource id
 * and its position to the listener, then closes the dialog. The cancel button only closes it. The
 * adapter reads the table directly, so row positions index straight into it.
 */
package com.ixnera.mindcloud.ui.face;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.ui.dialog.ListDialog;

public class RelationshipDialog {
    /**
     * Order is significant: a row's position is its index here, and that position is what
     * listeners receive. Reordering or inserting entries changes the reported positions.
     */
    public static final int[] relationships=new int[]{
            R.string.face_relationship_self,
            R.string.face_relationship_husband,
            R.string.face_relationship_wife,
            R.string.face_relationship_father,
            R.string.face_relationship_mother,
            R.string.face_relationship_son,
            R.string.face_relationship_daughter,
            R.string.face_relationship_grandpa,
            R.string.face_relationship_grandma,
            R.string.face_relationship_old_brother,
            R.string.face_relationship_brother,
            R.string.face_relationship_old_sister,
            R.string.face_relationship_sister,
            R.string.face_relationship_relative,
            R.string.face_relationship_friend,
            R.string.face_relationship_other,
    };
    private Context context;
    private ListDialog listDialog;
    private RelationshipListener relationshipListener;

    public RelationshipDialog(Activity context){
        this.context=context;
        // relationshipListDialogInterface is set by its field initialiser before this constructor
        // body runs, so ListDialog gets a non-null interface.
        listDialog=new ListDialog(context, relationshipListDialogInterface);
        listDialog.setCanceledOnTouchOutside(true);
        // The single button is labelled cancel, and onButtonClick only dismisses.
        listDialog.setButtonText(this.context.getString(R.string.cancel));
    }

    public void setRelationshipListener(RelationshipListener relationshipListener) {
        this.relationshipListener = relationshipListener;
    }

    public void show(){
        listDialog.show();
    }

    /**
     * The int overload is called with the row's string resource id and its position. For example,
     * tapping the third row passes relationships[2] and 2.
     */
    public interface  RelationshipListener{
        void  onSelectRelationship(int selectRelationship,int currentRelationship);
        void  onSelectRelationship(String selectRelationship,int currentRelationship);
    }

    private BaseAdapter relationshipAdapter=new BaseAdapter() {
        @Override
        public int getCount() {
            // The row count follows the table length, currently 16 entries.
            return relationships.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                // Rows use the same single-text layout as TakePhotoDialog's rows.
                view = LayoutInflater.from(context).inflate(R.layout.item_take_photo,null);
                viewHolder.textView = (TextView) view.findViewById(R.id.text);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // setText(int) resolves the resource id to its string.
            viewHolder.textView.setText(relationships[i]);
            return view;
        }

        class ViewHolder {
            TextView textView;
        }
    };

    private ListDialog.ListDialogInterface relationshipListDialogInterface=new ListDialog.ListDialogInterface() {
        @Override
        public BaseAdapter getAdapter() {
            return relationshipAdapter;
        }

        @Override
        public void onButtonClick() {
            listDialog.dismiss();
        }

        @Override
        public void onItemClick(int position) {
            // The dialog still dismisses when no listener is set.
            if (relationshipListener!=null){
                relationshipListener.onSelectRelationship(relationships[position],position);
            }
            listDialog.dismiss();
        }
    };
}
