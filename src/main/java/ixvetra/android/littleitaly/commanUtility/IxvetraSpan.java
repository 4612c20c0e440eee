/*
 * A clickable text span that, when tapped, sets Constant.isLinkClicked and opens its URL with an
 * ACTION_VIEW intent, started from the Context passed to the constructor.
 */
package ixvetra.android.littleitaly.commanUtility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import ixvetra.android.littleitaly.constants.Constant;

public class IxvetraSpan extends ClickableSpan{
	
	private Context mContext;
	private String mUrl;
	
	public IxvetraSpan(Context _context, String url) {		
		mContext = _context;
		mUrl = url;		
	}	
	
	public void onClick(View widget) {
		Constant.isLinkClicked = true;
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
		mContext.startActivity(i);
	}

}
