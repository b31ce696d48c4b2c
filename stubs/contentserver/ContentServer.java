/*
 * Stand-in for the cartoon app's content server, which can't be had here. It answers the app's
 * requests from the catalogue in catalogue.xml beside it, by path and query whatever the host, so
 * the app reaches it through the JVM's proxy setting (http.proxyHost, http.proxyPort):
 *   .../dh_xml/dh_xml/video<N>.xml   list file N: fileNums and that file's items
 *   .../dh_xml/video_hot.xml         the items whose status is 1
 *   .../dh_xml/search.php?search_str= the items whose title holds the text
 *   .../option.php?options=          records the feedback text
 *   an item's sImage or bImage       placeholder.png
 * Run: java -cp target/classes contentserver.ContentServer <port>
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ContentServer implements HttpHandler {
	private static final Pattern LIST_PATH = Pattern.compile(".*/dh_xml/dh_xml/video(\\d+)\\.xml");

	private final List<List<Element>> m_Files = new ArrayList<List<Element>>();
	private final Set<String> m_ImagePaths = new HashSet<String>();
	private final byte[] m_Placeholder;
	private final HttpServer m_Server;
	/** Each request's raw path and query, as received. */
	public final List<String> m_Requests = Collections.synchronizedList(new ArrayList<String>());
	/** Each feedback text, decoded. */
	public final List<String> m_Feedbacks = Collections.synchronizedList(new ArrayList<String>());

	public ContentServer(int port) throws Exception {
		NodeList files = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(ContentServer.class.getResourceAsStream("catalogue.xml")).getElementsByTagName("file");
		for (int i = 0; i < files.getLength(); i++) {
			List<Element> items = new ArrayList<Element>();
			NodeList nodes = ((Element) files.item(i)).getElementsByTagName("item");
			for (int j = 0; j < nodes.getLength(); j++) {
				Element item = (Element) nodes.item(j);
				items.add(item);
				m_ImagePaths.add(URI.create(text(item, "sImage")).getRawPath());
				m_ImagePaths.add(URI.create(text(item, "bImage")).getRawPath());
			}
			m_Files.add(items);
		}
		m_Placeholder = readAll(ContentServer.class.getResourceAsStream("placeholder.png"));
		m_Server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		m_Server.createContext("/", this);
		m_Server.start();
	}

	public int getPort() {
		return m_Server.getAddress().getPort();
	}

	public void stop() {
		m_Server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		m_Requests.add(null == query ? path : path + "?" + query);
		Matcher list = LIST_PATH.matcher(path);
		int iFile = list.matches() ? Integer.parseInt(list.group(1)) : 0;
		List<Element> items = new ArrayList<Element>();
		if (iFile >= 1 && iFile <= m_Files.size()) {
			answer(exchange, "text/xml", xml("<fileNums>" + m_Files.size() + "</fileNums>", m_Files.get(iFile - 1)));
		} else if (path.endsWith("/dh_xml/video_hot.xml")) {
			for (List<Element> file : m_Files) {
				for (Element item : file) {
					if ("1".equals(text(item, "status"))) {
						items.add(item);
					}
				}
			}
			answer(exchange, "text/xml", xml("", items));
		} else if (path.endsWith("/dh_xml/search.php")) {
			String strText = parameter(query, "search_str");
			for (List<Element> file : m_Files) {
				for (Element item : file) {
					if (text(item, "title").contains(strText)) {
						items.add(item);
					}
				}
			}
			answer(exchange, "text/xml", xml("", items));
		} else if (path.endsWith("/option.php")) {
			m_Feedbacks.add(parameter(query, "options"));
			answer(exchange, "text/plain", "ok".getBytes("UTF-8"));
		} else if (m_ImagePaths.contains(path)) {
			answer(exchange, "image/png", m_Placeholder);
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		}
	}

	private static void answer(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	private static byte[] xml(String head, List<Element> items) throws IOException {
		StringWriter out = new StringWriter();
		out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>" + head);
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			for (Element item : items) {
				transformer.transform(new DOMSource(item), new StreamResult(out));
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		out.write("</root>\n");
		return out.toString().getBytes("UTF-8");
	}

	private static String text(Element item, String tag) {
		return item.getElementsByTagName(tag).item(0).getTextContent();
	}

	/** The decoded value of name in a raw query, "" when it is missing. */
	private static String parameter(String query, String name) throws IOException {
		for (String pair : (null == query ? "" : query).split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
			}
		}
		return "";
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int iRead;
		while ((iRead = is.read(buffer)) != -1) {
			out.write(buffer, 0, iRead);
		}
		is.close();
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		ContentServer server = new ContentServer(Integer.parseInt(args[0]));
		System.out.println("content stand-in on 127.0.0.1:" + server.getPort());
	}
}
