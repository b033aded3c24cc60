/*
 * Checks that FilePathResolver.resolvePath returns null for document uris it cannot map to a path.
 * It registers the downloads and media document providers in the shadow package manager, then
 * resolves a msf-style downloads id and a document-style media id.
 */
package app.util2

import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.ProviderInfo
import android.provider.DocumentsContract
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FilePathResolverTest {

    @Test
    fun documentsItCannotMapGiveNull() {
        val ctx = RuntimeEnvironment.getApplication()
        val downloads = "com.android.providers.downloads.documents"
        val media = "com.android.providers.media.documents"
        for (authority in listOf(downloads, media)) {
            // Each authority is registered as a provider answering
            // DocumentsContract.PROVIDER_INTERFACE. Only then does DocumentsContract treat the
            // built uris as document uris.
            shadowOf(ctx.packageManager).addOrUpdateProvider(ProviderInfo().apply {
                this.authority = authority; packageName = ctx.packageName; name = authority
            })
            shadowOf(ctx.packageManager).addIntentFilterForProvider(
                ComponentName(ctx.packageName, authority), IntentFilter(DocumentsContract.PROVIDER_INTERFACE))
        }
        assertNull(FilePathResolver.resolvePath(ctx, DocumentsContract.buildDocumentUri(downloads, "msf:12")))
        assertNull(FilePathResolver.resolvePath(ctx, DocumentsContract.buildDocumentUri(media, "document:5")))
    }
}
