/*
 * Shows a dialog with the Zalvivio_Dialog style that displays one medal's title, first description
 * and remote image, and closes on its OK button. The constructor only stores the medal. The views
 * are looked up and filled in onCreate, which Dialog runs when the dialog is first shown.
 */
package com.zalvivio.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvivio.R;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.Medal;

public class OFMedalDialog extends Dialog implements android.view.View.OnClickListener {
    private final Context context;
    private TextView medal_title;
    private TextView medal_description;
    private ImageView medal_image;
    private Medal currentMedal;
    private ImageLoader imageLoader;

    public OFMedalDialog(Context context, Medal medal) {
        super(context, R.style.Zalvivio_Dialog);
        this.context = context;
        this.currentMedal = medal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_medal);

        medal_title = (TextView)findViewById(R.id.medal_title);
        medal_title.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);

        medal_description = (TextView)findViewById(R.id.medal_description);
        medal_description.setTypeface(OFHelper.ROBOTO_REGULAR_FONT);

        medal_image = (ImageView)findViewById(R.id.medal_image);

        imageLoader = ImageLoader.getInstance();

        // Fills the views from the medal passed to the constructor, so that medal must be
        // non-null.
        setMedal(currentMedal);

        Button ok = (Button)findViewById(R.id.btn_ok);
        ok.setOnClickListener(this);
    }

    private void setMedal(Medal m) {
        medal_title.setText(m.showname);
        medal_description.setText(m.first_description);
        // The image is fetched by ImageLoader, which can show it after the title and description
        // are already set.
        imageLoader.displayImage(m.remote_image, medal_image);
    }

    @Override
    public void onClick(View v) {
        // The dialog is its own click listener; only btn_ok is handled, and any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.btn_ok :
                dismiss();
        }
    }
}
