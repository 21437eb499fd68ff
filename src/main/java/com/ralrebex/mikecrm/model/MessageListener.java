package com.ralrebex.mikecrm.model;

import android.os.Message;

public interface MessageListener{

	void onMessage(Message msg);
}
