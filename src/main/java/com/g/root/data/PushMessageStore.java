/*
 * Asks the push server for its messages and drops those whose ids are already saved as shown in
 * the preferences. The request runs on the calling thread, and Android rejects network use on the
 * main thread, so callers must run loadMessages in the background.
 */
package com.g.root.data;

import android.content.Context;

import com.g.root.ApiConstants;
import com.g.root.ApiRestClient;
import com.g.root.GumpPreference;
import com.g.root.GumpSDK;
import com.g.root.bean.PushMessage;
import com.g.root.util.DeviceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The push messages of the web service that were not shown yet.
 */
public class PushMessageStore {
	private final Context context;

	public PushMessageStore(Context context) {
		this.context = context;
	}

	/** @return the new messages, or null when the server could not be asked */
	public List<PushMessage> loadMessages() {
		// Blocks until the answer arrives. A failed request leaves the parsed body null, which
		// returns null below.
		JSONObject json = (JSONObject) ApiRestClient.createClient(ApiConstants.PB_BASE_URL)
				.request(ApiConstants.PING_PATH)
				.param("sdk_app_id", GumpSDK.appId)
				.param("event", "push")
				.param("device_id", DeviceUtil.getDeviceId(context))
				.execute().getParsedBody();
		if (json == null || json.optInt(ApiConstants.ParamKeys.codeKey) != 100000) {
			return null;
		}
		// The trailing comma makes the last saved id end in a comma too. A message counts as shown
		// when ",id," occurs in this text, so a saved 12 never hides id 2.
		String shown = GumpPreference.getInstance(context).getPushIds() + ",";
		JSONArray array = json.optJSONObject("data").optJSONArray("messages");
		List<PushMessage> messages = new ArrayList<PushMessage>();
		// A missing messages array gives an empty list, whereas a refused request gives null.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			PushMessage message = new PushMessage();
			// A missing id reads as 0.
			message.id = item.optInt("id");
			// Without its own interval, a message gets 1000 * 60 * 15 = 900000 ms, i.e. 15
			// minutes.
			message.pollInterval = item.optLong("pollInterval", 1000 * 60 * 15);
			message.title = item.optString("title");
			message.text = item.optString("text");
			if (!shown.contains("," + message.id + ",")) {
				messages.add(message);
			}
		}
		return messages;
	}
}
