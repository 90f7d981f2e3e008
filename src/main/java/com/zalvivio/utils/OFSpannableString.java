/*
 * Builds styled text by appending pieces to one growing CharSequence.
 */
package com.zalvivio.utils;

import android.text.SpannableString;
import android.text.TextUtils;

public class OFSpannableString {
  public CharSequence text;

  public OFSpannableString() {
    super();

    text = "";
  }

  public void clear() {
    text = "";
  }

  public void addString(String string) {
    SpannableString span = new SpannableString(string);
    text = TextUtils.concat(text, span);
  }

  /**
   * Each given span object covers the whole new piece, from 0 to its length, with flags 0.
   * TextUtils.concat keeps those spans in the result.
   */
  public void addString(String string, Object... whats) {
    SpannableString span = new SpannableString(string);
    for (Object what : whats) {
      span.setSpan(what, 0, string.length(), 0);
    }

    text = TextUtils.concat(text, span);
  }
}
