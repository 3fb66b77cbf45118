// Stand-in for the settings server that userSettingSync posts to: java stubs/SettingsServer.java 8765.
// It keeps the posted settings in memory, a null value removing one, and answers with what it holds.
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsServer {

	// a posted setting: group 1 its key (type and name), group 2 its value
	private static final String STRING = "\"(?:[^\"\\\\]|\\\\.)*\"";
	private static final Pattern SETTING = Pattern.compile( "\\{(\"type\":\\d+,\"name\":" + STRING + "),\"value\":(null|" + STRING + ")\\}" );

	public static void main( String[] args ) throws IOException {	start( Integer.parseInt( args[ 0 ] ) ); }

	public static HttpServer start( int port ) throws IOException {

		Map< String, String > settings = new LinkedHashMap< String, String >();
		HttpServer server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), port ), 0 );

		server.createContext( "/", exchange -> {

			byte[] answer;
			synchronized ( settings ) {

				Matcher m = SETTING.matcher( new String( exchange.getRequestBody().readAllBytes(), "UTF-8" ) );
				while ( m.find() ) {

					if ( m.group( 2 ).equals( "null" ) )
						settings.remove( m.group( 1 ) );
					else
						settings.put( m.group( 1 ), m.group() );
				}
				answer = ( "[" + String.join( ",", settings.values() ) + "]" ).getBytes( "UTF-8" );
			}
			exchange.sendResponseHeaders( 200, answer.length );
			exchange.getResponseBody().write( answer );
			exchange.close();
		});
		server.start();

		return server;
	}
}
