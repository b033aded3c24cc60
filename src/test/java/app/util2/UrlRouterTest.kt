/*
 * Checks how UrlRouter.parse sorts a link. A known prefix after the scheme's open path picks the
 * type and is stripped from the value. A link without such a prefix counts as a web page and keeps
 * its whole text.
 */
package app.util2

import org.junit.Assert.assertEquals
import org.junit.Test

class UrlRouterTest {

    @Test
    fun prefixPicksTheTypeAndIsStripped() {
        val native = UrlRouter.parse("appscheme://open/native/garage?id=3")
        assertEquals(UrlRouter.UrlType.NATIVE, native.type)
        assertEquals("garage?id=3", native.value)

        val local = UrlRouter.parse("appscheme://open/webv_local/help.html")
        assertEquals(UrlRouter.UrlType.LOCAL_HTML, local.type)
        assertEquals("help.html", local.value)

        // The value left after the prefix may itself be a full URL; it is kept whole, scheme
        // included.
        val web = UrlRouter.parse("appscheme://open/webv/https://example.org/a")
        assertEquals(UrlRouter.UrlType.NET_WEB, web.type)
        assertEquals("https://example.org/a", web.value)
    }

    @Test
    fun unknownUrlPassesThroughAsWebPage() {
        val plain = UrlRouter.parse("https://example.org/page")
        assertEquals(UrlRouter.UrlType.NET_WEB, plain.type)
        assertEquals("https://example.org/page", plain.value)
    }
}
