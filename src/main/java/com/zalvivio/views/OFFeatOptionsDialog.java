package com.zalvivio.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import com.zalvivio.R;

/**
 * Share / delete choices for one's own feat. The buttons exist once show() has run; the caller
 * wires their listeners then.
 */
public class OFFeatOptionsDialog extends Dialog {

    public Button shareButton;
    public Button deleteButton;

    public OFFeatOptionsDialog(Context context) {
        super(context, R.style.Zalvivio_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_feat_options);
        setCanceledOnTouchOutside(true);
        shareButton = (Button) findViewById(R.id.share_button);
        deleteButton = (Button) findViewById(R.id.delete_button);
    }
}
