package stubserver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * STAND-IN for the maker's echo-tail setting service: keeps each account's echo-cancellation
 * tail per phone model. Form: service=setEchoTail, params={"nubeNumber","mobileModel","echoTail"}.
 * Answer {"status":"0"}, or "-1" with a message for a bad request.
 */
public class EchoTailService extends FormService {

	/** "nubeNumber|mobileModel" to the stored tail in ms. */
	public final Map<String, Integer> tails = new HashMap<String, Integer>();

	@Override
	protected synchronized JSONObject answer(Map<String, String> form) throws Exception {
		if (!"setEchoTail".equals(form.get("service")) || form.get("params") == null) {
			return status("-1", "unknown service");
		}
		JSONObject params = new JSONObject(form.get("params"));
		String nube = params.optString("nubeNumber");
		if (nube.length() == 0) {
			return status("-1", "no nubeNumber");
		}
		int tail;
		try {
			tail = Integer.parseInt(params.optString("echoTail"));
		} catch (NumberFormatException e) {
			return status("-1", "bad echoTail");
		}
		tails.put(nube + "|" + params.optString("mobileModel"), tail);
		return status("0", null);
	}
}
