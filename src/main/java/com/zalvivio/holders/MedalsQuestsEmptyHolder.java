/*
 * Sets the font of the "no medals" placeholder row. The holder keeps no data and has no bind
 * method.
 */
package com.zalvivio.holders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalvivio.R;
import com.zalvivio.helpers.OFHelper;

public class MedalsQuestsEmptyHolder {
	private TextView noMedalsText;

	public MedalsQuestsEmptyHolder(View convertView, Context context) {

		this.noMedalsText = (TextView) convertView.findViewById(R.id.no_medals_text);
		this.noMedalsText.setTypeface(OFHelper.ROBOTO_REGULAR_FONT);
	}

}
