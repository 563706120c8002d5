/*
 * Holds a public mutable string-to-integer map, created empty for each instance.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class CountMap {
	public Map<String, Integer> counts;
	
	{ counts = new HashMap<>(); }
}
