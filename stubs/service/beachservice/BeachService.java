/*
 * Stand-in for the beach forecast web service (SOAP 1.1), which can't be had here. It answers the
 * operations the app calls from the data files in DATADIR, read again at each request:
 * forecasts.tsv, beaches.tsv, alerts.tsv (tab-separated, a header line first) and photos/CODE.jpg.
 * Start: java stubs/service/beachservice/BeachService.java PORT DATADIR (loopback only).
 */
package beachservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves each request by taking the name of the first element inside the SOAP Body as the
 * operation, building that operation's result text and wrapping it in a SOAP envelope. Table
 * operations turn each data line after the header into an a:-prefixed element with one child per
 * field name, in column order; GetBeachesByCodes keeps only lines whose first column matches one
 * of the comma-separated codes. An unrecognised operation or an IOException while reading yields a
 * 500 response carrying an s:Client fault.
 */
public class BeachService {

	private static final String[] FORECAST_FIELDS = { "BeachCode", "BeachForecastDate",
			"BeachForecastLevel", "DataDate", "ImageDate", "AlertType" };
	private static final String[] BEACH_FIELDS = { "BeachCode", "BeachNameEng", "BeachNameCht",
			"BeachNameChs", "BeachX", "BeachY", "BeachDescEng", "BeachDescCht", "BeachDescChs",
			"BeachTraffDescEng", "BeachTraffDescCht", "BeachTraffDescChs" };
	private static final String[] ALERT_FIELDS = { "BeachCode", "AlertType", "AlertMessageEng",
			"AlertMessageCht", "AlertMessageChs" };

	public static HttpServer start(int port, File dataDir) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> answer(exchange, dataDir));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Beach service at http://127.0.0.1:" + server.getAddress().getPort()
				+ "/BeachServices.svc");
	}

	private static void answer(HttpExchange exchange, File dir) throws IOException {
		String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Matcher body = Pattern.compile("<(?:\\w+:)?Body>\\s*<(\\w+)").matcher(request);
		String operation = body.find() ? body.group(1) : "";
		String result = null;
		try {
			switch (operation) {
			case "GetForecastAndUpdateTimes":
				result = records(dir, "forecasts.tsv", "Forecast", FORECAST_FIELDS, null);
				break;
			case "GetBeachesByCodes":
				List<String> codes = Arrays.asList(param(request, "codes").split(","));
				result = records(dir, "beaches.tsv", "Beach", BEACH_FIELDS, codes);
				break;
			case "GetImageByCode":
				byte[] photo = Files.readAllBytes(new File(dir, "photos/" + param(request, "code")
						+ ".jpg").toPath());
				result = Base64.getEncoder().encodeToString(photo);
				break;
			case "GetAlerts":
				result = records(dir, "alerts.tsv", "Alert", ALERT_FIELDS, null);
				break;
			}
		} catch (IOException e) {
			result = null;
		}
		String xml;
		int status = 200;
		if (result == null) {
			status = 500;
			xml = "<s:Fault><faultcode>s:Client</faultcode><faultstring>" + escape(operation)
					+ " failed</faultstring></s:Fault>";
		} else if (operation.equals("GetImageByCode")) {
			xml = "<GetImageByCodeResponse xmlns=\"http://tempuri.org/\"><GetImageByCodeResult>"
					+ result + "</GetImageByCodeResult></GetImageByCodeResponse>";
		} else {
			xml = "<" + operation + "Response xmlns=\"http://tempuri.org/\"><" + operation
					+ "Result xmlns:a=\"http://schemas.datacontract.org/2004/07/BeachServices\">"
					+ result + "</" + operation + "Result></" + operation + "Response>";
		}
		byte[] bytes = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
				+ xml + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The text of the request's parameter element, or "" when it is missing. */
	private static String param(String request, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL)
				.matcher(request);
		return m.find() ? m.group(1).trim() : "";
	}

	/** One a:element per data line whose first column is in codes (every line when null). */
	private static String records(File dir, String file, String element, String[] fields,
			List<String> codes) throws IOException {
		List<String> lines = new ArrayList<String>(
				Files.readAllLines(new File(dir, file).toPath(), StandardCharsets.UTF_8));
		lines.remove(0);
		StringBuilder xml = new StringBuilder();
		for (String line : lines) {
			String[] values = line.split("\t", -1);
			if (line.isBlank() || (codes != null && !codes.contains(values[0])))
				continue;
			xml.append("<a:").append(element).append(">");
			for (int i = 0; i < fields.length; i++) {
				xml.append("<a:").append(fields[i]).append(">").append(escape(values[i]))
						.append("</a:").append(fields[i]).append(">");
			}
			xml.append("</a:").append(element).append(">");
		}
		return xml.toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
