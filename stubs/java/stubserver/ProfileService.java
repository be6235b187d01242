package stubserver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * STAND-IN for the maker's profile service: keeps each account's profile and answers it.
 * Form: service=getUserInfo, params={"nubeNumber"} answers {"status":"0","user":{...}} or "-1".
 * Profiles are stored with put.
 */
public class ProfileService extends FormService {

	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();

	/** Stores an account's profile. */
	public synchronized void put(String nubeNumber, String nickName, String uid, String mobile) throws Exception {
		JSONObject user = new JSONObject();
		user.put("nubeNumber", nubeNumber);
		user.put("nickName", nickName);
		user.put("uid", uid);
		user.put("mobile", mobile);
		users.put(nubeNumber, user);
	}

	@Override
	protected synchronized JSONObject answer(Map<String, String> form) throws Exception {
		String service = form.get("service");
		if (form.get("params") == null) {
			return status("-1", "no params");
		}
		JSONObject params = new JSONObject(form.get("params"));
		String nube = params.optString("nubeNumber");
		if (nube.length() == 0) {
			return status("-1", "no nubeNumber");
		}
		if ("getUserInfo".equals(service)) {
			JSONObject user = users.get(nube);
			if (user == null) {
				return status("-1", "no such user");
			}
			JSONObject obj = status("0", null);
			obj.put("user", user);
			return obj;
		}
		return status("-1", "unknown service");
	}
}
