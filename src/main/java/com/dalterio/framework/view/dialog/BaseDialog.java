/*
 * Subclasses supply the content view and a one-time UI setup. show builds the dialog first, so
 * that setUiBeforeShow can already find the views.
 */
package com.dalterio.framework.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * A dialog whose content comes from onCreateView; setUiBeforeShow runs once, before it first shows.
 */
public abstract class BaseDialog<T> extends Dialog {
    protected Context mContext;

    /**
     * Set after the first show, so later shows skip create() and the setup.
     */
    private boolean uiReady = false;

    public BaseDialog(Context context, boolean noTitle) {
        super(context);
        mContext = context;
        if (noTitle) {
            // requestWindowFeature must come before the content is set, and onCreate sets the
            // content later.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    public abstract View onCreateView();

    public abstract void setUiBeforeShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }

    @Override
    public void show() {
        if (!uiReady) {
            // create() runs onCreate, which sets the content view. Without it, setUiBeforeShow
            // would find no views.
            create();
            setUiBeforeShow();
            uiReady = true;
        }
        super.show();
    }
}
