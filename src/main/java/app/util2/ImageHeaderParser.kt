/*
 * Detects an image's format, and whether it carries alpha, by reading magic numbers from at most
 * its first 26 bytes. The file overload opens a stream, wraps it in StreamReader and passes it to
 * the Reader overload. That overload reads big-endian words and checks for JPEG, then PNG, then
 * GIF, then the RIFF/WebP layout, returning as soon as one case matches. Reader lets any byte
 * source be parsed, and whoever calls the Reader overload owns that source and must handle its
 * IOException.
 */
package app.util2

import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

object ImageHeaderParser {

    private const val GIF_HEADER = 0x474946
    private const val PNG_HEADER = 0x89504e47.toInt()
    private const val EXIF_MAGIC_NUMBER = 0xFFD8
    private const val RIFF_HEADER = 0x52494646
    private const val WEBP_HEADER = 0x57454250
    private const val VP8_HEADER = 0x56503800
    private const val VP8_HEADER_MASK = 0xFFFFFF00.toInt()
    private const val VP8_HEADER_TYPE_MASK = 0x000000FF
    private const val VP8_HEADER_TYPE_LOSSLESS = 0x0000004C
    private const val VP8_HEADER_TYPE_EXTENDED = 0x00000058
    private const val WEBP_EXTENDED_ALPHA_FLAG = 1 shl 4
    private const val WEBP_LOSSLESS_ALPHA_FLAG = 1 shl 3

    /*
     * This method parses the file to determine the image type.
     */
    fun getType(file: String): ImageType {
        var result = ImageType.UNKNOWN
        var reader: Reader? = null
        var inputStream: InputStream? = null

        // The result stays UNKNOWN if opening or reading throws an IOException, which is printed
        // and swallowed. The stream is closed in finally either way, and a failing close is
        // ignored.
        try {
            inputStream = FileInputStream(file)
            reader = StreamReader(inputStream)
            result = getType(reader)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
            }

        }

        return result
    }

    /*
     * This method parses the reader to determine the image type.  This
     * method reads from the header of the file to do so.
     */
    @Throws(IOException::class)
    fun getType(reader: Reader): ImageType {
        val firstTwoBytes = reader.readUInt16()
        if (firstTwoBytes == EXIF_MAGIC_NUMBER) {
            return ImageType.JPEG
        }

        // Joins the first two words into one 32-bit value: words 0x1234 and 0x5678 give
        // 0x12345678. Each mask keeps its half within its own 16 bits.
        val header = firstTwoBytes shl 16 and -0x10000 or (reader.readUInt16() and 0xFFFF)

        // Check for PNG header
        if (header == PNG_HEADER) {
            // Bytes 0 to 3 have been consumed, so skipping 21 leaves the reader at offset 25, and
            // that byte is read as the colour type.
            reader.skip(21) // length + remainder of chunk type
            return if (reader.readUInt8() >= 3) {
                // Color type >= 3 means alpha is definitely used.
                ImageType.PNG_A
            } else {
                ImageType.PNG
            }
        }

        // Check for GIF header
        if (header shr 8 == GIF_HEADER) {
            return ImageType.GIF
        }

        if (header != RIFF_HEADER) {
            return ImageType.UNKNOWN
        }

        // After the four-byte length, offsets 8 to 11 must hold the WebP word and offsets 12 to 15
        // the VP8 chunk tag.
        reader.skip(4) // length
        val webpHeader = reader.readUInt16() shl 16 and -0x10000 or (reader.readUInt16() and 0xFFFF)
        if (webpHeader != WEBP_HEADER) {
            return ImageType.UNKNOWN
        }

        val vp8Header = reader.readUInt16() shl 16 and -0x10000 or (reader.readUInt16() and 0xFFFF)
        // The mask compares only the upper three bytes of the chunk tag; its low byte, kept below,
        // selects the variant.
        if (vp8Header and VP8_HEADER_MASK != VP8_HEADER) {
            return ImageType.UNKNOWN
        }

        val vp8HeaderType = vp8Header and VP8_HEADER_TYPE_MASK
        // Both variants skip the four-byte chunk length and test the flag byte at offset 20. For
        // example, 0x10 sets bit 4, which gives WEBP_A for an extended file; a lossless file tests
        // bit 3 (0x08) instead.
        if (vp8HeaderType == VP8_HEADER_TYPE_EXTENDED) {
            reader.skip(4); // length
            val byteToCheck = reader.readUInt8()
            // With an extended file, we need to check the appropriate alpha flag
            return if (byteToCheck and WEBP_EXTENDED_ALPHA_FLAG != 0) {
                ImageType.WEBP_A
            } else {
                ImageType.WEBP
            }
        } else if (vp8HeaderType == VP8_HEADER_TYPE_LOSSLESS) {
            reader.skip(4); // length, skip version
            val byteToCheck = reader.readUInt8()
            // With a lossless file, we need to check the appropriate alpha flag
            return if (byteToCheck and WEBP_LOSSLESS_ALPHA_FLAG != 0) {
                ImageType.WEBP_A
            } else {
                ImageType.WEBP
            }
        }

        // If it got this far, the image is WEBP
        return ImageType.WEBP
    }

    /**
     * Each type records whether its format can carry an alpha channel; GIF counts as having alpha,
     * UNKNOWN does not.
     */
    enum class ImageType constructor(val hasAlpha: Boolean) {
        GIF(true),
        JPEG(false),
        PNG_A(true),
        PNG(false),
        WEBP_A(true),
        WEBP(false),
        UNKNOWN(false)
    }

    /**
     * Byte source that getType reads from, so parsing does not depend on where the bytes come
     * from.
     */
    interface Reader {
        @Throws(IOException::class)
        fun readUInt16(): Int
        @Throws(IOException::class)
        fun readUInt8(): Int
        @Throws(IOException::class)
        fun skip(i: Long): Long
    }

    class StreamReader internal constructor(val input: InputStream) : Reader {

        @Throws(IOException::class)
        override fun readUInt16(): Int {
            // Reads two bytes with the first as the high byte: bytes 0x12 then 0x34 yield 0x1234.
            return input.read() shl 8 and 0xFF00 or (input.read() and 0xFF)
        }

        @Throws(IOException::class)
        override fun readUInt8(): Int {
            return input.read()
        }

        /**
         * Loops because InputStream.skip may skip fewer bytes than asked. When it skips none, one
         * byte is read to tell a stalled stream from the end of the stream. Returns the count
         * actually passed: a total of 21 on a 10-byte remainder returns 10, and a negative total
         * returns 0.
         */
        @Throws(IOException::class)
        override fun skip(total: Long): Long {
            if (total < 0) {
                return 0
            }

            var toSkip = total
            while (toSkip > 0) {
                val skipped = input.skip(toSkip)
                if (skipped > 0) {
                    toSkip -= skipped
                } else {
                    val testEofByte = input.read()
                    if (testEofByte == -1) {
                        break
                    } else {
                        toSkip--
                    }
                }
            }
            return total - toSkip
        }
    }
}
