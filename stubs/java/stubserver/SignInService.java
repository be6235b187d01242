package stubserver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * STAND-IN for the maker's sign-in service, of which the app only asks whether a token is still
 * valid. Tokens are issued by a test or a try (issue) and withdrawn by revoke.
 * Form: service=verifyToken, params={"accessToken"}. Answer {"status":"0","nubeNumber"} for a
 * valid token, {"status":"-1"} otherwise.
 */
public class SignInService extends FormService {

	private final Map<String, String> tokens = new HashMap<String, String>();

	public synchronized void issue(String nubeNumber, String token) {
		tokens.put(token, nubeNumber);
	}

	public synchronized void revoke(String token) {
		tokens.remove(token);
	}

	@Override
	protected synchronized JSONObject answer(Map<String, String> form) throws Exception {
		if (!"verifyToken".equals(form.get("service")) || form.get("params") == null) {
			return status("-1", "unknown service");
		}
		String nube = tokens.get(new JSONObject(form.get("params")).optString("accessToken"));
		if (nube == null) {
			return status("-1", "token invalid");
		}
		JSONObject obj = status("0", null);
		obj.put("nubeNumber", nube);
		return obj;
	}
}
