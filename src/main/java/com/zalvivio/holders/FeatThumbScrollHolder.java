/*
 * Fills a row of up to two feat thumbnails from a pair. A null side hides its thumbnail, so a list
 * with an odd number of feats can end on a half-filled row.
 */
package com.zalvivio.holders;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import com.zalvivio.R;
import com.zalvivio.models.Feat;
import com.zalvivio.views.OFFeatThumbView;

public class FeatThumbScrollHolder {
	public OFFeatThumbView thumb_1;
	public OFFeatThumbView thumb_2;
	private Context context;

	public FeatThumbScrollHolder(View convertView, Context context) {
		this.context = context;

		this.thumb_1 = (OFFeatThumbView) convertView.findViewById(R.id.thumb_1);
		this.thumb_2 = (OFFeatThumbView) convertView.findViewById(R.id.thumb_2);
	}

	public void setFeats(Pair<Feat,Feat> feats){
		if (feats.first != null){
			thumb_1.setFeat(feats.first);
			thumb_1.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the empty slot's space, so the single remaining
			// thumbnail keeps its width and position.
			thumb_1.setVisibility(View.INVISIBLE);
		}
		if (feats.second != null){
			thumb_2.setFeat(feats.second);		
			thumb_2.setVisibility(View.VISIBLE);
		}else{
			thumb_2.setVisibility(View.INVISIBLE);
		}
	}

}
