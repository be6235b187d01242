package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the maker's IM ("message share") server, which can't be had here. The app posts
 * forms with "service" and "accessToken" (KEY_MESSAGE_SHARE_URL points here). It keeps each message
 * it is sent, one copy per receiver, and answers the receiver's fetches from them until the
 * receiver marks them read: sendMessage, sendGroupMessage, getNewDetailMsgs, getNewMsgs,
 * showMessage, setMsgStatus. Whose a token is comes from signIn (the sign-in service's part), a
 * group's members from group(). Answers are JSON with "status" (0 ok).
 */
public class ImServerHandler implements HttpHandler {

	private final Map<String, String> users = new HashMap<String, String>();
	private final Map<String, List<String>> groups = new HashMap<String, List<String>>();
	/** Every copy kept: the message's fields plus "receiver" and "read". */
	public final List<JSONObject> messages = new ArrayList<JSONObject>();
	private int nextId = 1;

	/** The sign-in: the token now belongs to this user (nube number). */
	public synchronized void signIn(String accessToken, String user) {
		users.put(accessToken, user);
	}

	public synchronized void group(String gid, String... members) {
		groups.put(gid, Arrays.asList(members));
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			body.write(buf, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String reply;
		try {
			synchronized (this) {
				reply = serve(form).toString();
			}
		} catch (JSONException e) {
			reply = "{\"status\":-3,\"message\":\"bad params\"}";
		}
		byte[] out = reply.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private JSONObject serve(Map<String, String> form) throws JSONException {
		String user = users.get(form.get("accessToken"));
		if (user == null) {
			return status(-2, "accessToken invalid");
		}
		String service = form.get("service");
		JSONObject params = new JSONObject(form.containsKey("params") ? form.get("params") : "{}");
		long now = System.currentTimeMillis();
		if ("sendMessage".equals(service)) {
			JSONObject msg = params.getJSONObject("msg");
			JSONArray receivers = msg.getJSONArray("receivers");
			String msgId = msg.optString("msgId");
			if (msgId.isEmpty()) {
				msgId = "srv" + nextId++;
			}
			for (int i = 0; i < receivers.length(); i++) {
				keep(receivers.getString(i), msgId, form.get("app"), user, form.get("type"), msg.optString("title"),
						msg.optString("body"), "", msg.optString("extendedInfo"), now);
			}
			return status(0, "").put("timestamp", now);
		} else if ("sendGroupMessage".equals(service)) {
			List<String> members = groups.get(form.get("gid"));
			if (members == null) {
				return status(-3, "no such group");
			}
			String msgId = "srv" + nextId++;
			for (String member : members) {
				if (!member.equals(user)) {
					keep(member, msgId, "", user, form.get("type"), "", form.get("body"), form.get("gid"),
							form.get("extendedInfo"), now);
				}
			}
			return status(0, "").put("timestamp", now);
		} else if ("getNewDetailMsgs".equals(service) || "getNewMsgs".equals(service)) {
			JSONArray msgs = new JSONArray();
			for (JSONObject m : messages) {
				if (m.getString("receiver").equals(user) && !m.getBoolean("read")) {
					msgs.put("getNewMsgs".equals(service) ? new JSONObject().put("msg", m) : m);
				}
			}
			return status(0, "").put("msgs", msgs);
		} else if ("showMessage".equals(service)) {
			JSONObject m = find(user, params.getString("msgId"));
			return m == null ? status(-3, "no such message") : status(0, "").put("msg", m);
		} else if ("setMsgStatus".equals(service)) {
			JSONArray ids = params.getJSONArray("msgIds");
			for (int i = 0; i < ids.length(); i++) {
				JSONObject m = find(user, ids.getString(i));
				if (m != null) {
					m.put("read", true);
				}
			}
			return status(0, "");
		}
		return status(-3, "unknown service " + service);
	}

	private void keep(String receiver, String msgId, String app, String sender, String type, String title,
			String body, String gid, String extendedInfo, long createTime) throws JSONException {
		messages.add(new JSONObject().put("receiver", receiver).put("read", false).put("msgId", msgId)
				.put("app", app).put("sender", sender).put("type", type).put("title", title).put("body", body)
				.put("gid", gid).put("createTime", createTime).put("extendedInfo", extendedInfo));
	}

	private JSONObject find(String receiver, String msgId) throws JSONException {
		for (JSONObject m : messages) {
			if (m.getString("receiver").equals(receiver) && m.getString("msgId").equals(msgId)) {
				return m;
			}
		}
		return null;
	}

	private static JSONObject status(int status, String message) throws JSONException {
		return new JSONObject().put("status", status).put("message", message);
	}
}
