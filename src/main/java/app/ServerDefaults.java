package app;

/**
 * Where the HTTP tunnel's servlet lives. The system property "servletHost" (or the start
 * option -servlet) sets it; it defaults to this machine.
 */
public final class ServerDefaults
{
	public static String servletHost = System.getProperty("servletHost", "localhost");
}
