// Stand-in for the video extension of the Fotoapparat camera (camera.ext): video configuration
// and recording on the in-memory camera of the io.fotoapparat stand-in.
package camera.ext

import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.CameraConfiguration
import lib.camera.video.capture.VideoCapture

fun createVideoConfig(): CameraConfiguration = CameraConfiguration()

fun takeVideo(fotoapparat: Fotoapparat): VideoCapture = VideoCapture(fotoapparat)
