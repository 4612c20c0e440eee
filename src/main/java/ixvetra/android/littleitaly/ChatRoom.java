package ixvetra.android.littleitaly;

import android.os.Bundle;

/**
 * The app offers no chat room; nothing opens it.
 */
public class ChatRoom extends IxvetraBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar(getResources().getString(R.string.txtChatRoom));
	}
}
