/*
 * Builds the swipe tutorial content when the dialog is first created, sets the shared condensed
 * bold font on its title, and registers this dialog as the OK button's click listener.
 */
package com.zalvivio.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvivio.R;
import com.zalvivio.helpers.OFHelper;

/**
 * Tutorial dialog about swiping, in the Zalvivio_Dialog style. The OK button only dismisses it.
 */
public class OFTutoSwipeDialog extends Dialog implements android.view.View.OnClickListener {

  public OFTutoSwipeDialog(Context context) {
    super(context, R.style.Zalvivio_Dialog);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_swipe_tuto);

    Button ok = (Button) findViewById(R.id.btn_ok);
    ok.setOnClickListener(this);

    TextView title = (TextView) findViewById(R.id.dialog_swipe_tuto_title);
    title.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);

  }

  @Override
  public void onClick(View v) {
    // The OK button is the only view wired to this listener; other ids match no case and are
    // ignored.
    switch (v.getId()) {
      case R.id.btn_ok:
        dismiss();
        break;
    }
  }

}
