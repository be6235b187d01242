package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the maker's unified service, its account search (form POST service=searchAccount,
 * params={"account":nube or mobile}). It answers from the accounts it holds:
 * {"status":"0","message":"","response":"{\"users\":[...]}"}.
 */
public class SearchAccountHandler implements HttpHandler {

	private final List<JSONObject> accounts = new CopyOnWriteArrayList<JSONObject>();

	/** an account the service knows */
	public void addAccount(String nubeNumber, String mobile, String uid, String nickName, String realName,
			String headUrl, String gender) {
		try {
			accounts.add(new JSONObject().put("nubeNumber", nubeNumber).put("mobile", mobile).put("uid", uid)
					.put("nickName", nickName).put("realName", realName).put("headUrl", headUrl).put("gender", gender));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String service = "";
		String params = "{}";
		String form = new String(FileUploadHandler.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String name = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
			String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (name.equals("service")) {
				service = value;
			} else if (name.equals("params")) {
				params = value;
			}
		}
		try {
			FileUploadHandler.reply(ex, 200, answer(service, params).getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			FileUploadHandler.reply(ex, 400, ("{\"status\":\"-1\",\"message\":\"bad params\"}").getBytes(StandardCharsets.UTF_8));
		}
	}

	private String answer(String service, String params) throws JSONException {
		JSONObject reply = new JSONObject();
		if (!"searchAccount".equals(service)) {
			reply.put("status", "-1");
			reply.put("message", "unknown service " + service);
		} else {
			String account = new JSONObject(params).optString("account");
			JSONArray users = new JSONArray();
			for (JSONObject a : accounts) {
				if (account.equals(a.getString("nubeNumber")) || account.equals(a.getString("mobile"))) {
					users.put(a);
				}
			}
			reply.put("status", "0");
			reply.put("message", "");
			reply.put("response", new JSONObject().put("users", users).toString());
		}
		return reply.toString();
	}
}
