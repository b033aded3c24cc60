// Stand-in for the video extension of the Fotoapparat camera (camera.ext): a recorded clip.
package camera.ext.video

import io.fotoapparat.parameter.Resolution
import java.io.File

class Video(val sourceFile: File, val videoResolution: Resolution, val duration: Long)
