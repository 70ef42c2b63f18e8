// Stand-in for the dialer's provider servers: provisioning (provision-a/-b.example), the balance server
// (203.0.113.10:8080), the CDR service and the SIP switch, all on 127.0.0.1, answering from stubs/provider/data.
package provider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The provider: HTTP (provisioning, balance, CDR) on one port through the JVM proxy setting, and the SIP
 * switch on UDP. Data from the folder of the property provider.data (default stubs/provider/data).
 */
public class ProviderStandIn {
	final Properties conf = new Properties();
	final Map<String, String[]> opcodes = new HashMap<>(), users = new HashMap<>();
	final Set<String> numbers = new HashSet<>(), down;
	final List<String> events = new ArrayList<>();
	final List<String[]> calls = new ArrayList<>();
	final int sipPort;
	final HttpServer http;
	final Switch sw;

	ProviderStandIn(int httpPort, int sipPort, String... downHosts) throws Exception {
		File dir = new File(System.getProperty("provider.data", "stubs/provider/data"));
		try (FileReader r = new FileReader(new File(dir, "switch.properties"))) {
			conf.load(r);
		}
		for (String[] f : rows(new File(dir, "opcodes.txt"))) opcodes.put(f[0], f);
		for (String[] f : rows(new File(dir, "users.txt"))) users.put(f[0], f);
		for (String[] f : rows(new File(dir, "numbers.txt"))) numbers.add(f[0]);
		down = new HashSet<>(Arrays.asList(downHosts));
		this.sipPort = sipPort;
		sw = new Switch(this, sipPort, conf.getProperty("realm"));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", this::handle);
		http.start();
		print("provider: HTTP 127.0.0.1:" + httpPort + ", SIP udp 127.0.0.1:" + sipPort + ", down " + down);
	}

	/** Starts HTTP on httpPort and SIP on sipPort; the hosts named answer 503. */
	public static ProviderStandIn start(int httpPort, int sipPort, String... downHosts) throws Exception {
		return new ProviderStandIn(httpPort, sipPort, downHosts);
	}

	/** A console line: call USER FROM, cancel, bye, msg USER TEXT [CALLID]. */
	public void command(String line) {
		String[] a = line.trim().split("\\s+");
		try {
			switch (a[0]) {
			case "call": sw.call(a[1], a[2]); break;
			case "cancel": sw.cancel(); break;
			case "bye": sw.bye(); break;
			case "msg": sw.message(a[1], a[2], a.length > 3 ? a[3] : null); break;
			case "": break;
			default: print("? call USER FROM | cancel | bye | msg USER TEXT [CALLID]");
			}
		} catch (Exception e) {
			print("! " + e);
		}
	}

	/** Every line printed so far. */
	public List<String> events() {
		synchronized (events) {
			return new ArrayList<>(events);
		}
	}

	/** RTP packets echoed so far. */
	public int rtpEchoed() {
		return sw.echoed.get();
	}

	/** Frees both ports. */
	public void stop() {
		http.stop(0);
		sw.stop();
	}

	void print(String s) {
		System.out.println(s);
		synchronized (events) {
			events.add(s);
		}
	}

	/** A call that the switch answered for user: kept for the CDR. */
	void record(String user, String number, long seconds) {
		synchronized (calls) {
			calls.add(new String[] { user, number, String.valueOf(seconds) });
		}
	}

	String[] user(String name, String password) {
		String[] u = name == null ? null : users.get(name);
		return u != null && u[1].equals(password) ? u : null;
	}

	static List<String[]> rows(File f) throws Exception {
		List<String[]> l = new ArrayList<>();
		for (String s : Files.readAllLines(f.toPath())) {
			if (s.trim().isEmpty() || s.startsWith("#")) continue;
			String[] r = s.split("\\|");
			for (int i = 0; i < r.length; i++) r[i] = r[i].trim();
			l.add(r);
		}
		return l;
	}

	void handle(HttpExchange ex) {
		try {
			URI u = ex.getRequestURI();
			String host = u.getHost() != null ? u.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
			Map<String, String> q = form(u.getRawQuery());
			q.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
			int code = 200;
			String body;
			if (down.contains(host)) {
				code = 503;
				body = "Service Unavailable";
			} else if (u.getPath().equals("/helperopcode/greet")) {
				body = b64(greet(q.get("opcode")));
			} else if (u.getPath().equals("/OMS/v1/getrup")) {
				String b = balance(q.get("key"));
				code = b == null ? 403 : 200;
				body = b == null ? "Forbidden" : b64(b);
			} else if (u.getPath().equals("/softphoneRequestJson.jsp")) {
				body = cdr(q);
				code = body == null ? 403 : 200;
				if (body == null) body = "{\"status\":\"error\"}";
			} else {
				code = 404;
				body = "Not Found";
			}
			print("http " + ex.getRequestMethod() + " " + host + u.getPath() + " -> " + code);
			byte[] b = body.getBytes(UTF_8);
			ex.sendResponseHeaders(code, b.length);
			ex.getResponseBody().write(b);
		} catch (Exception e) {
			print("! " + e);
			try {
				ex.sendResponseHeaders(400, -1);
			} catch (Exception e2) {
			}
		}
		ex.close();
	}

	/** The provisioning reply for an opcode, as StartActivity parses it. */
	String greet(String op) {
		String[] o = op == null ? null : opcodes.get(op);
		if (o == null) return "{\"code\":\"404\",\"message\":\"Invalid opcode\"}";
		String h = q("127.0.0.1"), p = q(String.valueOf(sipPort));
		return "{\"code\":\"200\",\"data\":{\"i\":" + h + ",\"p\":" + p + ",\"ouI\":" + h + ",\"ouP\":" + p + ",\"s\":" + q(o[2])
				+ ",\"b\":" + q(conf.getProperty("balanceUrl")) + ",\"h\":" + q(o[3]) + ",\"f\":" + q(o[4]) + "}}";
	}

	/** The balance for the key {code:OP,pin:'USER',password:'PW'} in Base64, or null. */
	String balance(String key) {
		if (key == null) return null;
		Matcher m = Pattern.compile("code:\\s*'?([^,']*)'?\\s*,\\s*pin:\\s*'([^']*)'\\s*,\\s*password:\\s*'([^']*)'")
				.matcher(new String(Base64.getMimeDecoder().decode(key), UTF_8));
		String[] u = m.find() && opcodes.containsKey(m.group(1).trim()) ? user(m.group(2), m.group(3)) : null;
		return u == null ? null : u[2];
	}

	/** The last noOfCalls calls of the user, newest first, or null. */
	String cdr(Map<String, String> q) {
		String[] u = user(q.get("subscriberId"), q.get("password"));
		if (u == null || !"retrieveLastCallsWithPassword".equals(q.get("actionId")) || !u[0].equals(q.get("userId"))) return null;
		int n = Integer.parseInt(q.getOrDefault("noOfCalls", "10"));
		BigDecimal rate = new BigDecimal(conf.getProperty("rate"));
		StringBuilder sb = new StringBuilder();
		synchronized (calls) {
			for (int i = calls.size() - 1; i >= 0 && n > 0; i--) {
				String[] c = calls.get(i);
				if (!c[0].equals(u[0])) continue;
				n--;
				String amount = rate.multiply(new BigDecimal(c[2])).divide(new BigDecimal(60), 2, RoundingMode.HALF_UP).toPlainString();
				sb.append(sb.length() == 0 ? "" : ",").append("{\"originaldestinationalias\":").append(q(c[1]))
						.append(",\"callduration\":").append(q(c[2])).append(",\"callamount\":").append(q(amount)).append("}");
			}
		}
		return "{\"records\":[" + sb + "]}";
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				String[] p = kv.split("=", 2);
				m.put(URLDecoder.decode(p[0], UTF_8), p.length > 1 ? URLDecoder.decode(p[1], UTF_8) : "");
			}
		return m;
	}

	static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(UTF_8));
	}

	public static void main(String[] args) throws Exception {
		ProviderStandIn p = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Arrays.copyOfRange(args, 2, args.length));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String l; (l = in.readLine()) != null;) p.command(l);
	}
}
