package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * STAND-IN for the maker's ACD centre: hands the caller of a 400/800 access number a free agent.
 * Form: service=getAgentNumber, params={"accessNumber","nubeNumber","accessToken","uid"}.
 * Answer {status, agentNumber}: 0 with the agent (who is then busy), 1 when every agent of the
 * number is busy (queue), -1 when the number has no agents.
 */
public class AcdCenter extends FormService {

	private final Map<String, List<String>> freeAgents = new HashMap<String, List<String>>();
	/** Each request's access number, in order. */
	public final List<String> requests = new ArrayList<String>();

	/** An agent starts taking the calls of the access number. */
	public synchronized void addAgent(String accessNumber, String agentNumber) {
		List<String> agents = freeAgents.get(accessNumber);
		if (agents == null) {
			agents = new ArrayList<String>();
			freeAgents.put(accessNumber, agents);
		}
		agents.add(agentNumber);
	}

	@Override
	protected synchronized JSONObject answer(Map<String, String> form) throws Exception {
		if (!"getAgentNumber".equals(form.get("service")) || form.get("params") == null) {
			return status("-1", "unknown service");
		}
		String access = new JSONObject(form.get("params")).optString("accessNumber");
		requests.add(access);
		List<String> agents = freeAgents.get(access);
		if (agents == null) {
			return status("-1", "no agent for " + access);
		}
		if (agents.isEmpty()) {
			return status("1", "all agents busy");
		}
		JSONObject obj = status("0", null);
		obj.put("agentNumber", agents.remove(0));
		return obj;
	}
}
