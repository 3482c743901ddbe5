/*
 * Base for the app's screens: a subclass gives its layout and turns the action bar's back and text
 * buttons on through overridable hooks. It also serves DialogControl with one wait dialog per
 * activity, created on first use, retitled on later calls and dropped on hide.
 */
package com.ixnera.mindcloud.base;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.interf.BaseViewInterface;
import com.ixnera.mindcloud.ui.dialog.DialogControl;
import com.ixnera.mindcloud.ui.dialog.DialogHelper;
import com.ixnera.mindcloud.ui.dialog.WaitDialog;

/**
 * 摘    要：基类Activity
 * onCreate sets the content from getLayoutId(), then the custom action bar
 * (R.layout.actionbar_custom_backtitle: btn_back shown when hasBackButton(), tv_actionbar_title,
 * tv_actionbar_setup shown when haveSetupSave()), then initView(), then initData().
 */
public abstract class BaseActivity extends Activity implements DialogControl, BaseViewInterface {

    private WaitDialog _waitDialog;
    private TextView mTitleTextView;
    private TextView mSaveTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // With hasActionBar() false the bar is hidden if the theme gives one; a theme without a
        // bar gives null, initActionBar returns at once, and mTitleTextView and mSaveTextView stay
        // null.
        if (hasActionBar()) {
            initActionBar(getActionBar());
        } else if (getActionBar() != null) {
            getActionBar().hide();
        }

        // These run after the content and action bar exist, so they can find views and set the
        // title.
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected boolean hasActionBar() {
        return true;
    }

    protected boolean hasBackButton() {
        return false;
    }

    /**
     * Whether the action bar shows the text button at its right; a tap on it calls setupSave().
     */
    protected boolean haveSetupSave() {
        return false;
    }

    protected void setupSave() {
    }

    private void initActionBar(ActionBar actionBar) {
        if (actionBar == null)
            return;

        // Giving only DISPLAY_SHOW_CUSTOM drops the default title and home icon, leaving the
        // inflated view alone.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // No parent here; the MATCH_PARENT params passed to setCustomView size the view instead.
        View v = getLayoutInflater().inflate(R.layout.actionbar_custom_backtitle, null);

        View backButton = v.findViewById(R.id.btn_back);
        if (hasBackButton()) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            backButton.setVisibility(View.GONE);
        }

        mTitleTextView = (TextView) v.findViewById(R.id.tv_actionbar_title);

        mSaveTextView = (TextView) v.findViewById(R.id.tv_actionbar_setup);
        if (haveSetupSave()) {
            mSaveTextView.setVisibility(View.VISIBLE);
            mSaveTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupSave();
                }
            });
        } else {
            mSaveTextView.setVisibility(View.GONE);
        }

        actionBar.setCustomView(v, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
    }

    public void setActionBarTitle(int resId) {
        setActionBarTitle(getString(resId));
    }

    /**
     * Sets the custom bar's text when the bar was built, and the activity title in every case.
     */
    public void setActionBarTitle(String title) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
        setTitle(title);
    }

    /**
     * Does nothing before the bar is built or when there is none.
     */
    public void setSaveText(int resId) {
        if (mSaveTextView != null) {
            mSaveTextView.setText(resId);
        }
    }

    protected View findView(int id) {
        return findViewById(id);
    }

    @Override
    public WaitDialog showWaitDialog() {
        return showWaitDialog(R.string.tip_is_loading);
    }

    @Override
    public WaitDialog showWaitDialog(int resid) {
        return showWaitDialog(getString(resid));
    }

    @Override
    public WaitDialog showWaitDialog(String text) {
        // The first call creates the dialog with text; later calls reuse it and only replace its
        // message.
        if (_waitDialog == null) {
            _waitDialog = DialogHelper.getWaitDialog(this, text);
        }
        // If DialogHelper gave null, nothing is shown and null is returned.
        if (_waitDialog != null) {
            _waitDialog.setMessage(text);
            _waitDialog.show();
        }
        return _waitDialog;
    }

    @Override
    public void hideWaitDialog() {
        if (_waitDialog != null) {
            // _waitDialog is cleared only when dismiss does not throw, so a failed dismiss leaves
            // the same dialog for the next show.
            try {
                _waitDialog.dismiss();
                _waitDialog = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
