/*
 * STAND-IN for the MTruss billing server, not part of the SDK: a small server on the JDK's HttpServer that
 * speaks the SDK's protocol from a catalogue file (ODP, ALERT, OPT, ITEM lines). Nothing is ever paid unless
 * a test's own call to setPaid(true) says so. Run it: java stubs/test/stubs/MTrussServer.java PORT CATALOGUE
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MTrussServer {
	private final HttpServer server;
	private final List<String> catalogue;
	// the purchases made while paid: sku, purchase data, signature, token
	private final List<String[]> purchases = new ArrayList<>();
	private volatile boolean bPaid;

	public MTrussServer(int iPort, Path catalogueFile) throws IOException {
		catalogue = Files.readAllLines(catalogueFile, StandardCharsets.UTF_8);
		catalogue.removeIf(String::isBlank);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", iPort), 0);
		server.createContext("/", this::vServe);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		MTrussServer server = new MTrussServer(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("MTruss server stand-in on http://localhost:" + server.getPort() + "/mtruss");
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void setPaid(boolean bPaid) {
		this.bPaid = bPaid;
	}

	public void stop() {
		server.stop(0);
	}

	private void vServe(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<>();
		for (String sPair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] a = sPair.split("=", 2);
			if (a.length == 2) fields.put(URLDecoder.decode(a[0], StandardCharsets.UTF_8), URLDecoder.decode(a[1], StandardCharsets.UTF_8));
		}
		byte[] body;
		synchronized (this) {
			body = sAnswer(fields).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private String sAnswer(Map<String, String> f) {
		String sIap = f.get("iap"), sLicence = sIap != null ? sIap : f.get("licid");
		switch (f.getOrDefault("mtpg", "")) {
		case "MTrussOp":
			if (sLicence == null) return sEncode(catalogue);
			return sEncode(List.of(bPaid ? sRecord(sLicence, sIap != null ? "Y" : "SYS") : "NOK"));
		case "MTrussPin":
			return sEncode(List.of(bPaid ? "SYS" : "WAIT"));
		case "mtrussepin":
			return sEncode(List.of(bPaid && !f.getOrDefault("epin", "").isEmpty() ? sRecord(sLicence, "SYS") : "NOK"));
		case "MTrussExternBilling":
			return sEncode(List.of("ACK"));
		case "MTrussIAP":
			return sEncode(options(f.getOrDefault("iapid", "")));
		case "MTrussIAP3":
			return sIap3(f);
		}
		return "";
	}

	// the OPT lines, those of the in-app id first; none when no option belongs to it
	private List<String> options(String sIapId) {
		List<String> own = new ArrayList<>(), others = new ArrayList<>();
		for (String sLine : catalogue) {
			if (sLine.startsWith("OPT|")) (field(sLine, 1).startsWith(sIapId) ? own : others).add(sLine);
		}
		if (own.isEmpty()) return own;
		own.addAll(others);
		return own;
	}

	private String sIap3(Map<String, String> f) {
		String sSku = f.getOrDefault("sku", "");
		StringBuilder items = new StringBuilder();
		switch (f.getOrDefault("act", "")) {
		case "getskudetails":
		case "getsecskudetails":
			boolean bListed = f.get("act").equals("getskudetails");
			List<String> listed = List.of(f.getOrDefault("skus", "").replaceAll("[\\[\\] ]", "").split(","));
			for (String sLine : options("")) {
				String sId = field(sLine, 1);
				if (bListed ? listed.contains(sId) : !sId.equals(sSku))
					items.append(items.length() > 0 ? "," : "").append(json("productId", sId, "type", "inapp",
							"price", field(sLine, 4) + " " + field(sLine, 5), "title", field(sLine, 3), "description", field(sLine, 12)));
			}
			break;
		case "gettoken":
			for (String sLine : options("")) {
				if (!field(sLine, 1).equals(f.getOrDefault("skuid", ""))) continue;
				String sTxnId = UUID.randomUUID().toString();
				return json("strok", "OK", "strcancel", "Cancel", "strterms", "Terms", "vcurr", field(sLine, 5),
						"vlicopt", "iap=" + field(sLine, 1), "vprice", field(sLine, 4), "vterms", field(sLine, 12),
						"vbill", field(sLine, 6), "sscode", field(sLine, 7), "skeyw", field(sLine, 8),
						"sconfm", "Buy " + field(sLine, 3) + " for " + field(sLine, 4) + " " + field(sLine, 5) + "?",
						"sid", field(sLine, 1), "vldays", field(sLine, 9), "vlplays", field(sLine, 10), "vltime", field(sLine, 11),
						"vtxnid", sTxnId, "PDATA", json("txnid", sTxnId, "sku", field(sLine, 1), "gpackage", f.getOrDefault("gpackage", "")),
						"SDATA", "");
			}
			return json("ERROR", "unknown sku " + f.get("skuid"));
		case "getpurchases":
			for (String[] p : purchases)
				items.append(items.length() > 0 ? "," : "").append(json("sku", p[0], "pdata", p[1], "sdata", p[2]));
			break;
		case "conspurchase":
			return purchases.removeIf(p -> p[3].equals(f.get("ptoken"))) ? "OK" : "NOK";
		default:
			return "";
		}
		return "{\"items\":[" + items + "]}";
	}

	// records a paid purchase and gives the answer that confirms it
	private String sRecord(String sSku, String sAnswer) {
		String sToken = UUID.randomUUID().toString();
		String sData = json("productId", sSku, "purchaseToken", sToken, "purchaseTime", String.valueOf(System.currentTimeMillis()));
		purchases.add(new String[] { sSku, sData, Base64.getEncoder().encodeToString(sData.getBytes(StandardCharsets.UTF_8)), sToken });
		return sAnswer;
	}

	private static String field(String sLine, int i) {
		String[] a = sLine.split("\\|", -1);
		return i < a.length ? a[i] : "";
	}

	private static String sEncode(List<String> lines) {
		return Base64.getEncoder().encodeToString(String.join("\\n", lines).getBytes(StandardCharsets.UTF_8));
	}

	private static String json(String... keyValues) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < keyValues.length; i += 2) {
			sb.append(i > 0 ? "," : "").append('"').append(keyValues[i]).append("\":\"")
					.append(keyValues[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return sb.append('}').toString();
	}
}
