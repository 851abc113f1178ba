// Stand-in for the app's content server, which is not to be had: answers its GatewayServlet calls from data/
// (songs.txt: programId|grid|title|file) and serves data/songs/
package gateway;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class Gateway
{
	private static final Path DATA = Paths.get("stubs/gateway/data");
	private static int iNextNotification;

	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/Gateway/", exchange -> {
			String strPath = exchange.getRequestURI().getPath().substring(9);
			byte[] body = new byte[0];
			int code = 200;
			try
			{
				body = strPath.startsWith("songs/") ? Files.readAllBytes(DATA.resolve(strPath))
						: answer("&" + exchange.getRequestURI().getQuery() + "&", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/Gateway/songs/").getBytes("UTF-8");
			}
			catch(Exception e)
			{
				code = 500;
			}
			exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	private static String answer(String strQuery, String strSongs) throws IOException
	{
		if(strQuery.contains("&RId=GETPROGRAMLIST&"))
			return new String(Files.readAllBytes(DATA.resolve("programs.txt")), "UTF-8");
		if(strQuery.contains("&RId=GETNOTIFICATION&"))
		{
			List<String> notifications = Files.readAllLines(DATA.resolve("notifications.txt"));
			return notifications.get(iNextNotification++ % notifications.size());
		}
		StringBuilder out = new StringBuilder();
		for(String strLine : Files.readAllLines(DATA.resolve("songs.txt")))
		{
			String[] f = strLine.split("\\|");
			if(strQuery.contains("&RId=GETLISTITEMS&") ? strQuery.contains("&m::p2=" + f[0] + "&") : strQuery.contains("&m::p3=" + f[1] + "&"))
				out.append(f[1] + "|" + f[2] + "|" + strSongs + f[3] + "\n");
		}
		return out.toString();
	}
}
