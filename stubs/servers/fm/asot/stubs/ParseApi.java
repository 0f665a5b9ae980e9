/*
 * Each request body is parsed with Json and routed by dispatch; a batch calls dispatch again for
 * each entry, giving each its own success or error. The result is written back with write. A
 * ParseError carries the HTTP status and the Parse error code, and any other runtime exception
 * becomes status 400 with code 107.
 */
package fm.asot.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stands in for the Parse REST API (https://api.parse.com/1/...) as the parse-android 1.13.1 SDK
 * calls it: users (sign-up and login with authData, save, link), objects (create, get, update,
 * delete), batch and queries (equality, $in, order, limit, count). GET and DELETE with
 * parameters arrive as POST with "_method" in the JSON body. An instance keeps its data in memory
 * while it stays registered; reads honour each object's ACL for the session token's user.
 */
public class ParseApi implements HttpHandler {
	static final String USER = "_User";
	/** class name -> objectId -> fields (JSON values: Map, List, String, Long, Double, Boolean, null) */
	final Map<String, Map<String, Map<String, Object>>> data = new HashMap<String, Map<String, Map<String, Object>>>();
	/** session token -> user objectId */
	final Map<String, String> sessions = new HashMap<String, String>();

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int[] status = { 200 };
		Object out;
		try {
			String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			Map<String, Object> body = text.isEmpty() ? new LinkedHashMap<String, Object>() : asMap(new Json(text).value());
			String method = body.containsKey("_method") ? (String) body.remove("_method") : ex.getRequestMethod();
			String userId = sessions.get(ex.getRequestHeaders().getFirst("X-Parse-Session-Token"));
			synchronized (data) {
				out = dispatch(method, ex.getRequestURI().getPath().replaceFirst("^/1/", ""), body, userId, status);
			}
		} catch (ParseError e) {
			status[0] = e.status;
			out = error(e.code, e.getMessage());
		} catch (RuntimeException e) {
			status[0] = 400;
			out = error(107, String.valueOf(e));
		}
		StubServers.send(ex, status[0], "application/json; charset=utf-8", write(out, new StringBuilder()).toString());
	}

	Object dispatch(String method, String path, Map<String, Object> body, String userId, int[] status) {
		String[] p = path.split("/");
		if (path.equals("batch")) {
			List<Object> results = new ArrayList<Object>();
			for (Object r : (List<?>) body.get("requests")) {
				Map<String, Object> req = asMap(r);
				Map<String, Object> one = new LinkedHashMap<String, Object>();
				try {
					Map<String, Object> b = req.get("body") == null ? new LinkedHashMap<String, Object>() : asMap(req.get("body"));
					one.put("success", dispatch((String) req.get("method"), ((String) req.get("path")).replaceFirst("^/1/", ""), b, userId, new int[1]));
				} catch (ParseError e) {
					one.put("error", error(e.code, e.getMessage()));
				}
				results.add(one);
			}
			return results;
		}
		if (path.equals("users") && method.equals("POST"))
			return logInOrSignUp(body, status);
		String clz = p[0].equals("classes") && p.length > 1 ? p[1] : null;
		String id = p.length > 2 ? p[2] : null;
		if (clz == null)
			throw new ParseError(404, 119, "unsupported path " + path);
		if (id == null && method.equals("POST")) {
			status[0] = 201;
			Map<String, Object> o = create(clz, body);
			return fields(o, "objectId", "createdAt");
		}
		if (id == null && method.equals("GET"))
			return query(clz, body, userId);
		Map<String, Object> o = find(clz, id, userId);
		if (method.equals("GET"))
			return o;
		// Updates and deletes check only read access, through find, unlike Parse, which also
		// enforces the ACL's write entries.
		if (method.equals("PUT")) {
			apply(o, body);
			o.put("updatedAt", now());
			return fields(o, "updatedAt");
		}
		if (method.equals("DELETE")) {
			table(clz).remove(id);
			return new LinkedHashMap<String, Object>();
		}
		throw new ParseError(404, 119, "unsupported " + method + " " + path);
	}

	/** POST /1/users: a user whose authData matches one of the posted providers' ids logs in (200); otherwise a new user (201). */
	Map<String, Object> logInOrSignUp(Map<String, Object> body, int[] status) {
		Map<String, Object> auth = body.get("authData") instanceof Map ? asMap(body.get("authData")) : new HashMap<String, Object>();
		for (Map<String, Object> u : table(USER).values()) {
			Map<String, Object> known = u.get("authData") instanceof Map ? asMap(u.get("authData")) : new HashMap<String, Object>();
			for (Map.Entry<String, Object> e : auth.entrySet()) {
				if (e.getValue() instanceof Map && known.get(e.getKey()) instanceof Map
						&& same(asMap(e.getValue()).get("id"), asMap(known.get(e.getKey())).get("id"))) {
					apply(u, body);
					u.put("updatedAt", now());
					return withToken(u);
				}
			}
		}
		status[0] = 201;
		Map<String, Object> u = create(USER, body);
		if (!u.containsKey("username"))
			u.put("username", UUID.randomUUID().toString().replace("-", "").substring(0, 25));
		return withToken(u);
	}

	Map<String, Object> withToken(Map<String, Object> user) {
		String token = UUID.randomUUID().toString();
		sessions.put(token, (String) user.get("objectId"));
		Map<String, Object> ret = new LinkedHashMap<String, Object>(user);
		ret.put("sessionToken", token);
		return ret;
	}

	Map<String, Object> create(String clz, Map<String, Object> body) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		String id;
		do {
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
		} while (table(clz).containsKey(id));
		o.put("objectId", id);
		apply(o, body);
		o.put("createdAt", now());
		o.put("updatedAt", o.get("createdAt"));
		table(clz).put(id, o);
		return o;
	}

	/** Sets the posted fields on o, carrying out the Delete and Increment operations and merging authData per provider. */
	static void apply(Map<String, Object> o, Map<String, Object> body) {
		for (Map.Entry<String, Object> e : body.entrySet()) {
			String key = e.getKey();
			Object v = e.getValue();
			if (key.equals("objectId"))
				continue;
			Map<String, Object> op = v instanceof Map && asMap(v).containsKey("__op") ? asMap(v) : null;
			if (key.equals("authData") && v instanceof Map) {
				Map<String, Object> auth = o.get("authData") instanceof Map ? asMap(o.get("authData")) : new LinkedHashMap<String, Object>();
				for (Map.Entry<String, Object> a : asMap(v).entrySet()) {
					if (a.getValue() == null)
						auth.remove(a.getKey());
					else
						auth.put(a.getKey(), a.getValue());
				}
				o.put(key, auth);
			} else if (op == null) {
				o.put(key, v);
			} else if (op.get("__op").equals("Delete")) {
				o.remove(key);
			} else if (op.get("__op").equals("Increment")) {
				Number old = o.get(key) instanceof Number ? (Number) o.get(key) : 0L;
				Number by = (Number) op.get("amount");
				o.put(key, old instanceof Long && by instanceof Long ? (Object) (old.longValue() + by.longValue()) : (Object) (old.doubleValue() + by.doubleValue()));
			} else {
				// Only Delete and Increment are carried out; other operations such as Add,
				// AddUnique and Remove fail here with code 111, whereas Parse applies them.
				throw new ParseError(400, 111, "unsupported operation " + op.get("__op"));
			}
		}
	}

	Map<String, Object> query(String clz, Map<String, Object> body, String userId) {
		Map<String, Object> where = body.get("where") == null ? new HashMap<String, Object>() : asMap(new Json((String) body.get("where")).value());
		List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : table(clz).values()) {
			if (readable(o, userId) && matches(o, where))
				hits.add(o);
		}
		if (body.get("order") != null) {
			final String[] keys = ((String) body.get("order")).split(",");
			hits.sort((a, b) -> {
				for (String k : keys) {
					boolean desc = k.startsWith("-");
					String key = desc ? k.substring(1) : k;
					int c = compare(a.get(key), b.get(key));
					if (c != 0)
						return desc ? -c : c;
				}
				return 0;
			});
		}
		Map<String, Object> ret = new LinkedHashMap<String, Object>();
		// skip, keys and include are ignored here, unlike Parse, which honours them.
		int limit = body.get("limit") == null ? 100 : Integer.parseInt((String) body.get("limit"));
		ret.put("results", body.containsKey("count") ? new ArrayList<Object>() : new ArrayList<Object>(hits.subList(0, Math.min(limit, hits.size()))));
		if (body.containsKey("count"))
			ret.put("count", (long) hits.size());
		return ret;
	}

	static boolean matches(Map<String, Object> o, Map<String, Object> where) {
		for (Map.Entry<String, Object> c : where.entrySet()) {
			Object v = o.get(c.getKey());
			Object want = c.getValue();
			// Only equality and $in are evaluated here. Other constraints, such as $gt or $exists,
			// are compared against the field as a whole map and so fail for ordinary values,
			// unlike Parse.
			if (want instanceof Map && asMap(want).containsKey("$in")) {
				boolean in = false;
				for (Object w : (List<?>) asMap(want).get("$in"))
					in |= same(v, w);
				if (!in)
					return false;
			} else if (!same(v, want)) {
				return false;
			}
		}
		return true;
	}

	/** An object without an ACL is public; otherwise "*" or the session's user needs read access. */
	static boolean readable(Map<String, Object> o, String userId) {
		if (!(o.get("ACL") instanceof Map))
			return true;
		Map<String, Object> acl = asMap(o.get("ACL"));
		for (String who : new String[] { "*", userId }) {
			if (who != null && acl.get(who) instanceof Map && Boolean.TRUE.equals(asMap(acl.get(who)).get("read")))
				return true;
		}
		return false;
	}

	Map<String, Object> find(String clz, String id, String userId) {
		Map<String, Object> o = table(clz).get(id);
		if (o == null || !readable(o, userId))
			throw new ParseError(404, 101, "object not found for " + id);
		return o;
	}

	Map<String, Map<String, Object>> table(String clz) {
		Map<String, Map<String, Object>> t = data.get(clz);
		if (t == null)
			data.put(clz, t = new LinkedHashMap<String, Map<String, Object>>());
		return t;
	}

	static Map<String, Object> fields(Map<String, Object> o, String... keys) {
		Map<String, Object> ret = new LinkedHashMap<String, Object>();
		for (String k : keys)
			ret.put(k, o.get(k));
		return ret;
	}

	static Map<String, Object> error(int code, String msg) {
		Map<String, Object> ret = new LinkedHashMap<String, Object>();
		ret.put("code", (long) code);
		ret.put("error", msg);
		return ret;
	}

	static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	static boolean same(Object a, Object b) {
		if (a instanceof Number && b instanceof Number)
			return ((Number) a).doubleValue() == ((Number) b).doubleValue();
		return a == null ? b == null : a.equals(b);
	}

	static int compare(Object a, Object b) {
		if (a instanceof Number && b instanceof Number)
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		if (a instanceof Map)
			a = asMap(a).get("iso");
		if (b instanceof Map)
			b = asMap(b).get("iso");
		return String.valueOf(a).compareTo(String.valueOf(b));
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> asMap(Object o) {
		return (Map<String, Object>) o;
	}

	static StringBuilder write(Object v, StringBuilder sb) {
		if (v instanceof Map) {
			sb.append('{');
			for (Map.Entry<String, Object> e : asMap(v).entrySet()) {
				write(e.getKey(), sb.length() > 0 && sb.charAt(sb.length() - 1) != '{' ? sb.append(',') : sb).append(':');
				write(e.getValue(), sb);
			}
			return sb.append('}');
		}
		if (v instanceof List) {
			sb.append('[');
			for (Object item : (List<?>) v)
				write(item, sb.charAt(sb.length() - 1) != '[' ? sb.append(',') : sb);
			return sb.append(']');
		}
		if (v instanceof String)
			return sb.append(StubServers.quote((String) v));
		return sb.append(v);
	}

	/** A small JSON reader: objects become LinkedHashMaps, arrays ArrayLists, numbers Long or Double. */
	static class Json {
		final String s;
		int i;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			skipSpace();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				i++;
				while (next() != '}') {
					i--;
					String k = (String) value();
					next();
					m.put(k, value());
					if (next() != ',')
						i--;
				}
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<Object>();
				i++;
				while (next() != ']') {
					i--;
					l.add(value());
					if (next() != ',')
						i--;
				}
				return l;
			}
			if (c == '"') {
				StringBuilder sb = new StringBuilder();
				for (i++; (c = s.charAt(i++)) != '"';) {
					if (c == '\\') {
						c = s.charAt(i++);
						if (c == 'u') {
							c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
							i += 4;
						} else if ("bfnrt".indexOf(c) >= 0) {
							c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
						}
					}
					sb.append(c);
				}
				return sb.toString();
			}
			int start = i;
			while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0)
				i++;
			String word = s.substring(start, i);
			if (word.equals("null"))
				return null;
			if (word.equals("true") || word.equals("false"))
				return Boolean.valueOf(word);
			if (word.contains(".") || word.contains("e") || word.contains("E"))
				return Double.valueOf(word);
			return Long.valueOf(word);
		}

		char next() {
			skipSpace();
			return s.charAt(i++);
		}

		void skipSpace() {
			while (Character.isWhitespace(s.charAt(i)))
				i++;
		}
	}

	static class ParseError extends RuntimeException {
		final int status;
		final int code;

		ParseError(int status, int code, String msg) {
			super(msg);
			this.status = status;
			this.code = code;
		}
	}
}
