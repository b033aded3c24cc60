package app.util2;

/**
 * URL 标准化协议 ，根据 URL 区分，要打开的是 原生页面 、 网络页面或者是 本地  HTML<br/>
 */
public class UrlRouter
{
	/**
	 * Prefix check picks the type. Anything without a known prefix is NET_WEB, with only the
	 * "webv/" prefix removed, so a plain http URL passes through unchanged. A null url throws.
	 */
	public static ParsedUrl parse(String url)
	{
		if (url.startsWith("appscheme://open/native/"))
		{
			return new ParsedUrl(UrlType.NATIVE, url.replace("appscheme://open/native/", ""));
		} else if (url.startsWith("appscheme://open/webv_local"))
		{
			return new ParsedUrl(UrlType.LOCAL_HTML, url.replace("appscheme://open/webv_local/", ""));
		} else
		{
			return new ParsedUrl(UrlType.NET_WEB, url.replace("appscheme://open/webv/", ""));
		}
	}

	public static class ParsedUrl
	{

		public ParsedUrl(UrlType type, String value)
		{
			this.type = type;
			this.value = value;
		}

		public UrlType type;

		public String value;

	}

	public enum UrlType
	{
		NATIVE, // 原生流程路由
		LOCAL_HTML, // 本地 H5 页面
		NET_WEB // 网络 H5 页面
	}
}
