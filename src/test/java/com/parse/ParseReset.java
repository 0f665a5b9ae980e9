/*
 * Tears Parse down between tests; when destroy throws a NullPointerException, the core and plugin
 * registries are reset directly instead.
 */
package com.parse;

/** Test helper: lets the next test's application initialize Parse again in the same sandbox. */
public class ParseReset {
	public static void destroy() {
		try {
			Parse.destroy();
		} catch (NullPointerException e) {
			// the command cache had not started its connectivity listener; the queue is dropped already
			ParseCorePlugins.getInstance().reset();
			ParsePlugins.reset();
		}
	}
}
