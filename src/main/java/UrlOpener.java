/**
 * Thread that asks the platform to open a URL, ignoring any exception.
 */
public final class UrlOpener extends Thread
{
	private String url;

	public UrlOpener(String url)
	{
		this.url = url;
	}

	public final void run()
	{
		try
		{
			HG.instance.platformRequest(url);
		}

		catch(Exception e) {}
	}
}
