/* Stand-in for InstallAnywhere's ReplayVariableService: the variables a response file (-r) records. */
package iahost;

import com.zerog.ia.api.pub.ReplayVariableService;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReplayVariables implements ReplayVariableService {
    final Map<String, String> registered = new LinkedHashMap<String, String>();

    public void register(String variable, String description) {
        registered.put(Proxy.bareName(variable), description);
    }
}
